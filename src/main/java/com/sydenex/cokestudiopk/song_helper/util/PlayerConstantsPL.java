/*
 * Static fields that the playlist screens, ControlsPL and SongServicePL share in place, giving one
 * list, index and paused flag per process.
 */
package com.sydenex.cokestudiopk.song_helper.util;

import android.os.Handler;

import java.util.ArrayList;

/**
 * State shared between the playlist screens, ControlsPL and SongServicePL.
 */
public class PlayerConstantsPL {
    // songs of the list, the one playing is SONGS_LIST.get(SONG_NUMBER)
    public static ArrayList<MediaItemPL> SONGS_LIST = new ArrayList<>();
    /**
     * Has to stay within 0..SONGS_LIST.size()-1 whenever a song is fetched by get(SONG_NUMBER).
     */
    public static int SONG_NUMBER = 0;
    public static boolean SONG_PAUSED = false;
    // set by SongServicePL: next/previous song
    public static Handler SONG_CHANGE_HANDLER;
    // set by SongServicePL: msg.obj is the play or pause string
    public static Handler PLAY_PAUSE_HANDLER;
    // set by the screen showing the progress: msg.obj is Integer[]{position, duration, percent}
    public static Handler PROGRESSBAR_HANDLER;
}
