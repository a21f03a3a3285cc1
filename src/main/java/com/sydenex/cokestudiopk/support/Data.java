/*
 * Entry i of every array describes the same song, so all the arrays must share one length.
 */
package com.sydenex.cokestudiopk.support;

/**
 * The playlist's songs as parallel arrays: FragmentActivity_BM fills them, the playlist's
 * download all reads them.
 */
public class Data {
    public static String[] code, name, artist, duration, thumb, bg, audio, video, download, lyrics, share_msg;
}
