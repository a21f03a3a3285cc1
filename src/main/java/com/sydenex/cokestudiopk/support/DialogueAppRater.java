/*
 * Shows a titleless dialog with two buttons. The rate button stores rate_app as "true", then
 * starts a view intent for a market URI naming this app's package, and finally dismisses. The
 * other button stores nothing, so the dialog can be offered again.
 */
package com.sydenex.cokestudiopk.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sydenex.cokestudiopk.R;

/**
 * Asks the user to rate the app. Rating opens the app's store page and saves rate_app, so the
 * dashboard stops showing this dialog; the other button only closes it.
 */
public class DialogueAppRater extends Dialog {
    Activity activity;

    public DialogueAppRater(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogue_app_rater);

        ((Button) findViewById(R.id.btn_rate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the intent starts, so the flag is kept even if no app handles the
                // market URI and startActivity throws.
                Utilities.saveData(activity, "rate_app", "true");
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                dismiss();
            }
        });

        ((Button) findViewById(R.id.btn_later)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
