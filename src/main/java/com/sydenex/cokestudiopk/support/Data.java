package com.sydenex.cokestudiopk.support;

/**
 * The songs of the playlist being downloaded, as parallel arrays.
 */
public class Data {
    public static String[] code, name, artist, duration, thumb, bg, audio, video, download, lyrics, share_msg;
}
