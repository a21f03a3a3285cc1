/*
 * Holds one stored song row as plain fields, one per column of the song tables, from id first to
 * share message last. Get_Songs in the downloads handler builds one per row with the no-argument
 * constructor and fills it through the setters. The fields are public, so code can also read or
 * change them directly.
 */
package com.sydenex.cokestudiopk.db_helper;

public class Class_Downloads_Item {
	/**
	 * _id mirrors the INTEGER PRIMARY KEY column, and the String fields mirror the TEXT columns in
	 * the same order.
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
	 * Leaves _id at 0 and every text field null until the setters run.
	 */
	public Class_Downloads_Item() {
	}

	// constructor with id
	public Class_Downloads_Item(int id, String songcode, String songname, String songartist,
			String songduration, String songthumbnail,String songbg,String songaudio,
			String songvideo,String songdownload,String songlyrics,String share_msg) {
		// This takes its values in table column order, with id first.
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
	public Class_Downloads_Item(String songcode, String songname, String songartist,
			String songduration, String songthumbnail,String songbg,String songaudio,
			String songvideo,String songdownload,String songlyrics,String share_msg) {
		// _id stays 0 here; a row's real id comes from the database once the row is inserted.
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
		// Set from the row's id column, parsed to int, when Get_Songs reads the row.
		this._id = id;
	}

	// getting song code
	public String getSongCode() {
		return this._songcode;
	}

	// setting songcode
	public void setSongCode(String songcode) {
		// Holds the song_code column, the value Delete_Song matches when removing rows.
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
			// Song download column, read from index 9.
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

		/**
		 * Share message, read from index 11, the last column of the table.
		 */
		public String getShareMsg() {
			return _share_msg;
		}
		public void setShareMsg(String _share_msg) {
			this._share_msg = _share_msg;
		}
}
