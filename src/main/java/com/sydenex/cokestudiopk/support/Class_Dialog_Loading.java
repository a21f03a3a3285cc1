/*
 * Builds a ProgressDialog with a fixed "Loading..." message and a spinner that shows no amount of
 * progress, for any screen to reuse.
 */
package com.sydenex.cokestudiopk.support;

import android.app.ProgressDialog;
import android.content.Context;

public class Class_Dialog_Loading {

    // Builds the loading dialog; callers show it when they need it.
    public static ProgressDialog create(Context context) {
        ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(true);
        return pDialog;
    }
}
