package com.sydenex.cokestudiopk.db_helper;

/**
 * Data holder passed to Add_Song and Update_Song of both handlers, and returned by Get_Song and
 * by the playlist Get_Songs. Field order mirrors the table columns, id at 0 through share message
 * at 11.
 */
public class Class_Playlist_Item {
    /**
     * Public fields can be set directly, bypassing the setters.
     */
    public int _id;
    public String _songcode;
    public String _songname;
    public String _songartist;
    public String _songduration;
    public String _songthumbnail;
    public String _songbg;
    public String _songaudio;
    public String _songvideo;
    public String _songdownload;
    public String _songlyrics;
    public String _share_msg;

    /**
     * Filled field by field from a cursor in the playlist Get_Songs.
     */
    public Class_Playlist_Item() {
    }

    // constructor with id
    public Class_Playlist_Item(int id, String songcode, String songname, String songartist,
                               String songduration, String songthumbnail, String songbg, String songaudio,
                               String songvideo, String songdownload, String songlyrics, String share_msg) {
        // Used when reading a row back. id must be the table's id for Update_Song to reach that
        // row.
        this._id = id;
        this._songcode = songcode;
        this._songname = songname;
        this._songartist = songartist;
        this._songduration = songduration;
        this._songthumbnail = songthumbnail;
        this._songbg = songbg;
        this._songaudio = songaudio;
        this._songvideo = songvideo;
        this._songdownload = songdownload;
        this._songlyrics = songlyrics;
        this._share_msg = share_msg;

    }

    // without id
    public Class_Playlist_Item(String songcode, String songname, String songartist, String songduration,
                               String songthumbnail, String songbg, String songaudio, String songvideo,
                               String songdownload, String songlyrics, String share_msg) {
        // _id stays 0. Add_Song does not read it, because the database assigns the id on insert.
        // Update_Song with id 0 changes only a row whose id is 0.
        this._songcode = songcode;
        this._songname = songname;
        this._songartist = songartist;
        this._songduration = songduration;
        this._songthumbnail = songthumbnail;
        this._songbg = songbg;
        this._songaudio = songaudio;
        this._songvideo = songvideo;
        this._songdownload = songdownload;
        this._songlyrics = songlyrics;
        this._share_msg = share_msg;
    }

    // getting ID
    public int getID() {
        return this._id;
    }

    // setting id
    public void setID(int id) {
        // Changing the id changes which row Update_Song rewrites.
        this._id = id;
    }

    // getting song code
    public String getSongCode() {
        return this._songcode;
    }

    // setting songcode
    public void setSongCode(String songcode) {
        // The song code is the key both Delete_Song methods match on.
        this._songcode = songcode;
    }

    // getting song name
    public String getSongName() {
        return this._songname;
    }

    // setting song name
    public void setSongName(String name) {
        this._songname = name;
    }

    // getting song artist
    public String getSongArtist() {
        return this._songartist;
    }

    // setting song artist
    public void setSongArtist(String artist) {
        this._songartist = artist;
    }

    // getting song duration
    public String getSongDuration() {
        return this._songduration;
    }

    // setting song duration
    public void setSongDuration(String duration) {
        this._songduration = duration;
    }

    // getting song thumbnail
    public String getSongThumbnail() {
        return this._songthumbnail;
    }

    // setting song thumbnail
    public void setSongThumbnail(String thumbnail) {
        this._songthumbnail = thumbnail;
    }

    // getting song bg
    public String getSongBg() {
        return this._songbg;
    }

    // setting song bg
    public void setSongBg(String bg) {
        this._songbg = bg;
    }

    // getting song video
    public String getSongVideo() {
        return this._songvideo;
    }

    // setting song video
    public void setSongVideo(String video) {
        this._songvideo = video;
    }

    // getting song audio
    public String getSongAudio() {
        return this._songaudio;
    }

    // setting song audio
    public void setSongAudio(String audio) {
        this._songaudio = audio;
    }

    // getting song download
    public String getSongDownload() {
        return _songdownload;
    }

    // setting song download
    public void setSongDownload(String _download) {
        this._songdownload = _download;
    }

    // getting song lyrics
    public String getSongLyrics() {
        return _songlyrics;
    }

    // setting song lyrics
    public void setSongLyrics(String _lyrics) {
        this._songlyrics = _lyrics;
    }

    public String getShareMsg() {
        return _share_msg;
    }

    /**
     * Stored in column 11, the last one read by the handlers.
     */
    public void setShareMsg(String _share_msg) {
        this._share_msg = _share_msg;
    }
}
