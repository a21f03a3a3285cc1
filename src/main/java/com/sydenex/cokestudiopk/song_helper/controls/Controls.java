/*
 * Changes the shared PlayerConstants state and posts to the two handlers that SongService put
 * there. Play and pause post a resource string to PLAY_PAUSE_HANDLER. Next and previous step
 * SONG_NUMBER around SONGS_LIST and post an empty message to SONG_CHANGE_HANDLER. Every call first
 * asks UtilFunctions whether SongService is running.
 */
package com.sydenex.cokestudiopk.song_helper.controls;

import android.content.Context;

import com.sydenex.cokestudiopk.R;
import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstants;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctions;

/**
 * Play, pause, next and previous for SongService, callable from screens, the service itself and
 * NotificationBroadcast. Each one only sends a message to a handler SongService installed, so
 * nothing happens while SongService is not running.
 */
public class Controls {

    public static void playControl(Context context) {
        // The command is the text of R.string.play, read from this context's resources.
        sendMessage(context, context.getResources().getString(R.string.play));
    }

    public static void pauseControl(Context context) {
        sendMessage(context, context.getResources().getString(R.string.pause));
    }

    public static void nextControl(Context context) {
        boolean isServiceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), context);
        if (!isServiceRunning)
            return;
        // An empty list leaves SONG_NUMBER unchanged and sends nothing.
        if (PlayerConstants.SONGS_LIST.size() > 0) {
            // After the last song the list starts again at the first.
            if (PlayerConstants.SONG_NUMBER < (PlayerConstants.SONGS_LIST.size() - 1)) {
                // With 3 songs, index 0 becomes 1, 1 becomes 2, and 2 wraps to 0.
                PlayerConstants.SONG_NUMBER++;
            } else {
                PlayerConstants.SONG_NUMBER = 0;
            }
            // The change handler plays the new song but never clears SONG_PAUSED itself.
            PlayerConstants.SONG_PAUSED = false;
            // SONG_NUMBER and SONG_PAUSED are set before the message is queued, so the handler,
            // which runs afterwards, reads the new values.
            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }

    public static void previousControl(Context context) {
        boolean isServiceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), context);
        if (!isServiceRunning)
            return;
        if (PlayerConstants.SONGS_LIST.size() > 0) {
            // Before the first song comes the last one.
            if (PlayerConstants.SONG_NUMBER > 0) {
                PlayerConstants.SONG_NUMBER--;
            } else {
                // With 3 songs, index 2 becomes 1, 1 becomes 0, and 0 wraps to 2.
                PlayerConstants.SONG_NUMBER = PlayerConstants.SONGS_LIST.size() - 1;
            }
            PlayerConstants.SONG_PAUSED = false;
            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }

    /**
     * The play/pause handler compares msg.obj, ignoring case, with R.string.play and
     * R.string.pause, and sets SONG_PAUSED itself.
     */
    private static void sendMessage(Context context, String message) {
        boolean isServiceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), context);
        if (!isServiceRunning)
            return;
        // The message has what set to 0 and carries the command string in obj.
        PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
    }
}
