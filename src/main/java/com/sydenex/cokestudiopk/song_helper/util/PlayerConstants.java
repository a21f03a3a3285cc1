package com.sydenex.cokestudiopk.song_helper.util;

import android.os.Handler;

import java.util.ArrayList;

/**
 * State shared by the song screens, Controls and SongService: the list being played, the index of
 * the current song, the paused flag and the handlers SongService and the screens install.
 */
public class PlayerConstants {
    // List of songs; SongService reads size() before any screen may have filled it
    public static ArrayList<MediaItem> SONGS_LIST = new ArrayList<MediaItem>();
    // Index of the current song in SONGS_LIST
    public static int SONG_NUMBER = 0;
    // Set by SongService's play/pause handler
    public static boolean SONG_PAUSED = false;
    // Set by SongService; an empty message plays the song at SONG_NUMBER
    public static Handler SONG_CHANGE_HANDLER;
    // Set by SongService; msg.obj is the R.string.play or R.string.pause text
    public static Handler PLAY_PAUSE_HANDLER;
    // Set by the screen showing progress; msg.obj is Integer[]{position ms, duration ms, percent}
    public static Handler PROGRESSBAR_HANDLER;
}
