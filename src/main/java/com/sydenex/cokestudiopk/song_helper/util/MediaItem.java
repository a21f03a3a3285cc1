/*
 * Carries one song's text fields through the main player's list, each copied in and read back
 * unchanged through its getter and setter with no checks or conversion. Nothing sets a default, so
 * a field stays null until its setter runs. The fields are package-private, so other classes in
 * this package can also read and write them directly without the accessors.
 */
package com.sydenex.cokestudiopk.song_helper.util;

/**
 * One song of a list: code, name, artist, duration, thumbnail, background, audio, video,
 * download, lyrics, share message and category. UtilFunctions fills it through the setters.
 */
public class MediaItem {
    String code;
    String name;
    String artist;
    String duration;
    String thumb;
    String bg;
    String audio;
    String video;
    String download;
    String lyrics;
    String share_msg;
    String song_cat;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBG() {
        return bg;
    }

    public void setBG(String bg) {
        this.bg = bg;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getShareMsg() {
        return share_msg;
    }

    public void setShareMsg(String share_msg) {
        this.share_msg = share_msg;
    }

    public void setSongCat(String song_cat) {
        this.song_cat = song_cat;
    }

    /**
     * Joins name and artist with " - ", so name "Song A" and artist "Artist B" give "Song A -
     * Artist B"; Java string concatenation writes an unset field as "null", so a fresh item gives
     * "null - null".
     */
    @Override
    public String toString() {
        return name + " - " + artist;
    }
}
