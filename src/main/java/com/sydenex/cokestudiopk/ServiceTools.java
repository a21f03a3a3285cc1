/*
 * Writes and reads a single boolean flag, under SERVICE_STATE, in the private preferences file
 * "ser".
 */
package com.sydenex.cokestudiopk;

import android.content.Context;
import android.content.SharedPreferences;

public class ServiceTools {

    public static final String SERVICE_STATE = "isServiceRunning";

    public static void setServiceRunning(Context context, boolean isServiceRunning) {
        // save the state of the service
        SharedPreferences pref = context.getSharedPreferences("ser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SERVICE_STATE, isServiceRunning);
        // commit writes synchronously, so a later read sees the new value.
        editor.commit();
    }

    public static boolean getServiceRunning(Context context) {
        SharedPreferences pref = context.getSharedPreferences("ser", Context.MODE_PRIVATE);
        // Returns false until the flag has been written.
        return pref.getBoolean(SERVICE_STATE, false);
    }


}
