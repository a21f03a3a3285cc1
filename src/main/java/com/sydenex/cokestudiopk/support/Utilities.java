/*
 * Wraps default shared preferences as string storage, keeping single values and string arrays
 * under derived keys. It also adds a toast, a debug log, a server reachability probe, a
 * connectivity check, screen size queries and a login prompt. The static helpers take a Context on
 * each call, while the instance methods use the context given at construction, except loadArray
 * and saveArray, which use the one passed in.
 */
package com.sydenex.cokestudiopk.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stored values, messages and network checks shared by the screens.
 */
public class Utilities {
    Context context;

    // Screens create this while their fields are set up, so the context is only stored here.
    public Utilities(Context context) {
        this.context = context;
    }

    public static void saveData(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored by the time this returns.
        editor.commit();
    }

    // A key that was never saved reads as "".
    public static String loadData(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    // Each value is stored under its own key, so values may hold any text.
    public void saveArray(Context context, String[] values, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // An array of 2 under key k is stored as k_size=2, k_0 and k_1. Saving a shorter array
        // later leaves the old higher entries in place, but loadArray stops at the new size.
        editor.putInt(key + "_size", values.length);
        for (int i = 0; i < values.length; i++) {
            editor.putString(key + "_" + i, values[i]);
        }
        editor.commit();
    }

    // A key that was never saved reads as an empty array.
    public String[] loadArray(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String[] values = new String[pref.getInt(key + "_size", 0)];
        for (int i = 0; i < values.length; i++) {
            // An entry missing below the stored size reads as "".
            values[i] = pref.getString(key + "_" + i, "");
        }
        return values;
    }

    public static void Toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void Log(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d("TAG", String.valueOf(msg));
    }

    // Checks off the main thread whether the app's server answers within timeout milliseconds, then
    // sends the handler one message: what is 1 when it did, 0 when it did not.
    public static void isNetworkAvailable(final Handler handler, final int timeout) {
        new Thread() {
            @Override
            public void run() {
                int what = 0;
                try {
                    // Any HTTP status counts as reached, since getResponseCode also returns for
                    // 404 or 500; only connection or timeout failures give 0.
                    HttpURLConnection conn = (HttpURLConnection) new URL(Constants.host).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.getResponseCode();
                    conn.disconnect();
                    what = 1;
                } catch (Exception e) {
                    Log.d("TAG", "Server not reached: " + e);
                }
                // Sent from the worker thread and handled on the thread that owns the handler's
                // looper.
                handler.sendEmptyMessage(what);
            }
        }.start();
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which is reported as not connected.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int getScreenWidth() {
        // Both sizes are in pixels and follow the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Opens cls only when the user taps Login; Cancel just closes the dialog.
     */
    public static void loginDialog(final Context context, String msg, final Class<?> cls) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, cls));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
