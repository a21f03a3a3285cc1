/*
 * Maps each incoming intent to one ControlsPL call or to a stopService call. Media-button intents
 * are switched on their key code, and every other intent is matched by its action string against
 * the NOTIFY_ constants of SongServicePL. The play/pause keys choose what to do by reading
 * PlayerConstantsPL.SONG_PAUSED. An intent that matches none of the cases does nothing.
 */
package com.sydenex.cokestudiopk.song_helper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.sydenex.cokestudiopk.song_helper.controls.ControlsPL;
import com.sydenex.cokestudiopk.song_helper.service.SongServicePL;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstantsPL;

/**
 * Receives the SongServicePL notification buttons and the media buttons registered through the
 * lock-screen client, and passes them on to ControlsPL. Delete and stop end SongServicePL.
 */
public class NotificationBroadcastPL extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Each key press arrives as a down and an up event; only the down acts.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode()) {
                // The headset's single button is handled exactly like the play/pause key.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // A playing song is paused and a paused one played; if SONG_PAUSED is out of
                    // step with the player, a press does the opposite of what is heard.
                    if (!PlayerConstantsPL.SONG_PAUSED) {
                        ControlsPL.pauseControl(context);
                    } else {
                        ControlsPL.playControl(context);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    ControlsPL.playControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    ControlsPL.pauseControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Ends SongServicePL outright, just as the notification's delete action does.
                    context.stopService(new Intent(context, SongServicePL.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    ControlsPL.nextControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    ControlsPL.previousControl(context);
                    break;
            }
        } else {
            // Only the action string is read on this path; any extras on the intent are ignored.
            if (intent.getAction().equals(SongServicePL.NOTIFY_PLAY)) {
                ControlsPL.playControl(context);
            } else if (intent.getAction().equals(SongServicePL.NOTIFY_PAUSE)) {
                ControlsPL.pauseControl(context);
            } else if (intent.getAction().equals(SongServicePL.NOTIFY_NEXT)) {
                // The wrap-around past either end of the list happens inside ControlsPL.
                ControlsPL.nextControl(context);
            } else if (intent.getAction().equals(SongServicePL.NOTIFY_PREVIOUS)) {
                ControlsPL.previousControl(context);
            } else if (intent.getAction().equals(SongServicePL.NOTIFY_DELETE)) {
                // Stopping the service also removes its foreground notification.
                Intent i = new Intent(context, SongServicePL.class);
                context.stopService(i);
            }
        }
    }

    /**
     * The class name SongServicePL passes to ComponentName for the media button receiver.
     */
    public String ComponentName() {
        // getClass() gives the runtime class, so this returns the fully qualified name of this
        // receiver.
        return this.getClass().getName();
    }
}
