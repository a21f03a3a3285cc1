/*
 * Maps each incoming intent to one Controls call or to a stopService call. Media-button intents
 * are switched on their key code, and every other intent is matched by its action string against
 * the NOTIFY_ constants of SongService. The play/pause keys choose what to do by reading
 * PlayerConstants.SONG_PAUSED. An intent that matches none of the cases does nothing.
 */
package com.sydenex.cokestudiopk.song_helper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.sydenex.cokestudiopk.song_helper.controls.Controls;
import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstants;

/**
 * Receives the SongService notification buttons and the media buttons registered through the
 * lock-screen client, and passes them on to Controls. Delete and stop end SongService.
 */
public class NotificationBroadcast extends BroadcastReceiver {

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
                    if (!PlayerConstants.SONG_PAUSED) {
                        Controls.pauseControl(context);
                    } else {
                        Controls.playControl(context);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Controls.playControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Controls.pauseControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Ends SongService outright, just as the notification's delete action does.
                    context.stopService(new Intent(context, SongService.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Controls.nextControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Controls.previousControl(context);
                    break;
            }
        } else {
            // Only the action string is read on this path; any extras on the intent are ignored.
            if (intent.getAction().equals(SongService.NOTIFY_PLAY)) {
                Controls.playControl(context);
            } else if (intent.getAction().equals(SongService.NOTIFY_PAUSE)) {
                Controls.pauseControl(context);
            } else if (intent.getAction().equals(SongService.NOTIFY_NEXT)) {
                // The wrap-around past either end of the list happens inside Controls.
                Controls.nextControl(context);
            } else if (intent.getAction().equals(SongService.NOTIFY_PREVIOUS)) {
                Controls.previousControl(context);
            } else if (intent.getAction().equals(SongService.NOTIFY_DELETE)) {
                // Stopping the service also removes its foreground notification.
                Intent i = new Intent(context, SongService.class);
                context.stopService(i);
            }
        }
    }

    /**
     * The class name SongService passes to ComponentName for the media button receiver.
     */
    public String ComponentName() {
        // getClass() gives the runtime class, so this returns the fully qualified name of this
        // receiver.
        return this.getClass().getName();
    }
}
