/*
 * Changes the shared PlayerConstantsDL state and posts to the two handlers that SongServiceDL put
 * there. Play and pause post a resource string to PLAY_PAUSE_HANDLER. Next and previous step
 * SONG_NUMBER around SONGS_LIST and post an empty message to SONG_CHANGE_HANDLER. Every call first
 * asks UtilFunctionsDL whether SongServiceDL is running.
 */
package com.sydenex.cokestudiopk.song_helper.controls;

import android.content.Context;

import com.sydenex.cokestudiopk.R;
import com.sydenex.cokestudiopk.song_helper.service.SongServiceDL;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstantsDL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsDL;

/**
 * Play, pause, next and previous for SongServiceDL, callable from screens, the service itself and
 * NotificationBroadcastDL. Each one only sends a message to a handler SongServiceDL installed, so
 * nothing happens while SongServiceDL is not running.
 */
public class ControlsDL {
    public static void playControl(Context context) {
        // The command is the text of R.string.play, read from this context's resources.
        sendMessage(context, context.getResources().getString(R.string.play));
    }

    public static void pauseControl(Context context) {
        sendMessage(context, context.getResources().getString(R.string.pause));
    }

    public static void nextControl(Context context) {
        boolean isServiceRunning = UtilFunctionsDL.isServiceRunning(SongServiceDL.class.getName(), context);
        if (!isServiceRunning)
            return;
        // An empty list leaves SONG_NUMBER unchanged and sends nothing.
        if (PlayerConstantsDL.SONGS_LIST.size() > 0) {
            // After the last song the list starts again at the first.
            if (PlayerConstantsDL.SONG_NUMBER < (PlayerConstantsDL.SONGS_LIST.size() - 1)) {
                // With 3 songs, index 0 becomes 1, 1 becomes 2, and 2 wraps to 0.
                PlayerConstantsDL.SONG_NUMBER++;
            } else {
                PlayerConstantsDL.SONG_NUMBER = 0;
            }
            // The change handler plays the new song but never clears SONG_PAUSED itself.
            PlayerConstantsDL.SONG_PAUSED = false;
            // SONG_NUMBER and SONG_PAUSED are set before the message is queued, so the handler,
            // which runs afterwards, reads the new values.
            PlayerConstantsDL.SONG_CHANGE_HANDLER.sendMessage(PlayerConstantsDL.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }

    public static void previousControl(Context context) {
        boolean isServiceRunning = UtilFunctionsDL.isServiceRunning(SongServiceDL.class.getName(), context);
        if (!isServiceRunning)
            return;
        if (PlayerConstantsDL.SONGS_LIST.size() > 0) {
            // Before the first song comes the last one.
            if (PlayerConstantsDL.SONG_NUMBER > 0) {
                PlayerConstantsDL.SONG_NUMBER--;
            } else {
                // With 3 songs, index 2 becomes 1, 1 becomes 0, and 0 wraps to 2.
                PlayerConstantsDL.SONG_NUMBER = PlayerConstantsDL.SONGS_LIST.size() - 1;
            }
            PlayerConstantsDL.SONG_PAUSED = false;
            PlayerConstantsDL.SONG_CHANGE_HANDLER.sendMessage(PlayerConstantsDL.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }

    /**
     * The play/pause handler compares msg.obj, ignoring case, with R.string.play and
     * R.string.pause, and sets SONG_PAUSED itself.
     */
    private static void sendMessage(Context context, String message) {
        boolean isServiceRunning = UtilFunctionsDL.isServiceRunning(SongServiceDL.class.getName(), context);
        if (!isServiceRunning)
            return;
        // The message has what set to 0 and carries the command string in obj.
        PlayerConstantsDL.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstantsDL.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
    }
}
