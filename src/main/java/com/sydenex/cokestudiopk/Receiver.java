/*
 * Counts the broadcasts delivered to this receiver object and shows the running total in a log
 * line and a short toast.
 */
package com.sydenex.cokestudiopk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class Receiver extends BroadcastReceiver {
    /**
     * The count is held per instance, so it rises only across broadcasts delivered to the same
     * receiver object.
     */
    int count = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        count++;

        Log.d("TAG", "" + count);

        Toast.makeText(context, "" + count, Toast.LENGTH_SHORT).show();

    }


}
