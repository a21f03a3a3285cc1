/*
 * Builds the list of songs the player works from, and adds small helpers for formatting play time
 * and checking the platform. listOfSongs reads the stored "season_select" value. "Season 0" copies
 * every row of the playlist database, and "Season -1" copies every row of the downloads database.
 * Any other value reads parallel string arrays keyed by language and season, keeping the rows that
 * match the stored "cat_songs" filter, and adds a client_id drawn at random from the stored
 * "api_keys" JSON to each audio address. The static selectedSeason field is rewritten at the start
 * of every listOfSongs call and then used to build every array key in that call.
 */
package com.sydenex.cokestudiopk.song_helper.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Downloads;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.db_helper.Class_Downloads_Item;
import com.sydenex.cokestudiopk.db_helper.Class_Playlist_Item;
import com.sydenex.cokestudiopk.support.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only static members, so no instance is ever needed. The one piece of mutable state is
 * selectedSeason, which keeps its value between calls.
 */
public class UtilFunctions {
    static String LOG_CLASS = "UtilFunctions";
    /**
     * Filled from stored data at the start of each listOfSongs call. Because it is static, it
     * keeps the last call's season until the next call replaces it.
     */
    private static String selectedSeason;

    /**
     * Walks the services that ActivityManager reports, asking for up to Integer.MAX_VALUE entries
     * so the list is not cut short. Returns true at the first service whose component class name
     * equals serviceName exactly. getClassName gives the fully qualified name, so callers must
     * pass that form; a bare simple class name never matches. A null serviceName throws at the
     * equals call once there is at least one service to compare.
     */
    public static boolean isServiceRunning(String serviceName,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        // Reached only when no reported service matched, including when the list is empty.
        return false;
    }


    /* return the list of songs for the selected season and category */
    public static ArrayList<MediaItem> listOfSongs(Context mContext) {
        // The list starts empty and is only ever added to. When neither sentinel season matches
        // and cat_songs names none of the known filters, an empty list is returned, never null.
        ArrayList<MediaItem> songList = new ArrayList<MediaItem>();

        // The language id is used only to build array keys in the final branch; the two database
        // branches ignore it.
        String language = Utilities.loadData(mContext,"lang_id");
        // An instance is needed because loadArray is called on the object, while loadData is
        // called statically on the class.
        Utilities utilities = new Utilities(mContext);
        // The stored season string is put into every array key unchanged, between "_s" and the
        // field suffix.
        selectedSeason = Utilities.loadData(mContext,"season_select");

        /* For the playlist */
        if (Utilities.loadData(mContext,"season_select").equalsIgnoreCase( "Season 0")){


            // Playlist rows are copied field for field into MediaItems in the order Get_Songs
            // returns them. There is no filtering by language or category, no client_id is added
            // to the audio value, and no song category is set on these items.
            Class_DatabaseHandler_Playlist db = new Class_DatabaseHandler_Playlist(mContext);

            // An empty table gives an empty list here, so the loop never runs and the method
            // returns an empty list.
            ArrayList<Class_Playlist_Item> songs = db.Get_Songs();
            // Each row is fetched with songs.get(i) once per field; all eleven setters read the
            // same row, so one MediaItem mirrors exactly one stored song.
            for(int i = 0; i<songs.size(); i++) {
                MediaItem items = new MediaItem();
                items.setCode(songs.get(i).getSongCode());
                items.setName(songs.get(i).getSongName());
                items.setArtist(songs.get(i).getSongArtist());
                items.setDuration(songs.get(i).getSongDuration());
                items.setThumb(songs.get(i).getSongThumbnail());
                items.setBG(songs.get(i).getSongBg());
                items.setAudio(songs.get(i).getSongAudio());
                items.setVideo(songs.get(i).getSongVideo());
                items.setDownload(songs.get(i).getSongDownload());
                items.setLyrics(songs.get(i).getSongLyrics());
                items.setShareMsg(songs.get(i).getShareMsg());


                songList.add(items);
            }

            // Closed only after every row has been copied into songList, because the copy loop
            // reads from the rows the helper returned.
            db.close();
            // The size is logged again just before the return, so both database branches log it
            // twice.
            Log.d("SIZE", "SIZE: "+songList.size());

        }
        /* For the Downloads*/
        else if (Utilities.loadData(mContext,"season_select").equalsIgnoreCase( "Season -1")){


            // Does the same copy as the playlist branch, but from the downloads database. Items
            // here also carry no song category, unlike the items built from arrays below.
            Class_DatabaseHandler_Downloads db = new Class_DatabaseHandler_Downloads(mContext);

            // Each row of the downloads table becomes one MediaItem, in the order Get_Songs
            // returns the rows.
            ArrayList<Class_Downloads_Item> songs = db.Get_Songs();
            for(int i = 0; i<songs.size(); i++) {
                MediaItem items = new MediaItem();
                items.setCode(songs.get(i).getSongCode());
                items.setName(songs.get(i).getSongName());
                items.setArtist(songs.get(i).getSongArtist());
                items.setDuration(songs.get(i).getSongDuration());
                items.setThumb(songs.get(i).getSongThumbnail());
                items.setBG(songs.get(i).getSongBg());
                items.setAudio(songs.get(i).getSongAudio());
                items.setVideo(songs.get(i).getSongVideo());
                items.setDownload(songs.get(i).getSongDownload());
                items.setLyrics(songs.get(i).getSongLyrics());
                items.setShareMsg(songs.get(i).getShareMsg());


                songList.add(items);
            }

            db.close();
            Log.d("SIZE", "SIZE: "+songList.size());

        }else {

        // Each filter block below tests cat_songs on its own. The filter words all differ, so at
        // most one block runs per call. The "all" block keeps every row; the others keep only rows
        // whose category or artist matches.
        if (Utilities.loadData(mContext,"cat_songs").equalsIgnoreCase("all")) {

            // Each per-song array for this language and season is read in parallel at index i.
            // The loop bound comes only from the _song_name array, so every other array must be
            // at least that long or the lookup throws. For example, language "1" and
            // season "5" read keys such as "1_s5_song_name" and "1_s5_song_code".
            for (int i= 0; i<utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_name").length; i++) {

                // A client id is drawn anew for every row, so songs in one list can carry
                // different ids. Math.random() is below 1, so floor(random × length) stays in
                // 0..length-1: with three keys and random 0.7, the index is floor(2.1) = 2. If the
                // stored text is not a JSON array, the array is empty (index 0 is then out of
                // range), or the chosen object has no "client_id", JSONException is caught.
                // ClientId then stays empty.
                String ClientId="";
                try {
                    JSONArray api_keys = new JSONArray(Utilities.loadData(mContext,"api_keys"));
                    ClientId = api_keys.getJSONObject((int) Math.floor(Math.random() * api_keys.length())).getString("client_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Every field reads its own array at the same index i, so the i-th entry of each
                // array must belong to the same song. Each loadArray call fetches its array again
                // by key.
                MediaItem item = new MediaItem();
                    item.setCode(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_code")[i]);
                    item.setName(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_name")[i]);
                    item.setArtist(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_artist")[i]);
                    item.setDuration(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_duration")[i]);
                    item.setThumb(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_thumb")[i]);
                    item.setBG(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_bg")[i]);
                    // With audio "a/b.mp3" and ClientId "xyz", the stored address becomes
                    // "a/b.mp3?client_id=xyz". When the draw above failed, it ends in
                    // "?client_id=" with nothing after it.
                    item.setAudio(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_audio")[i] + "?client_id=" + ClientId);
                    item.setVideo(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_video")[i]);
                    item.setDownload(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_download")[i]);
                    item.setLyrics(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_lyrics")[i]);
                    item.setShareMsg(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    // Only array-built items carry a category. It is the same string that the
                    // filter blocks below compare against their category values.
                    item.setSongCat(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i]);
                    Log.d("TAG", "AHOAHOAHO "+utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    songList.add(item);
            }
        }


        // Uses the same row loop as "all", but keeps a row only when its _song_category entry
        // equals "2", ignoring case. The client id is still drawn before the test, so every
        // skipped row also costs one parse of api_keys.
        if (Utilities.loadData(mContext,"cat_songs").equalsIgnoreCase("covers")) {

            for (int i= 0; i<utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_name").length; i++) {

                String ClientId="";
                try {
                    JSONArray api_keys = new JSONArray(Utilities.loadData(mContext,"api_keys"));
                    ClientId = api_keys.getJSONObject((int) Math.floor(Math.random() * api_keys.length())).getString("client_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // equalsIgnoreCase compares the whole entry, so a value with extra characters,
                // such as " 2" or "12", does not match.
                if(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i].equalsIgnoreCase("2")) {

                    MediaItem item = new MediaItem();
                    item.setCode(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_code")[i]);
                    item.setName(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_name")[i]);
                    item.setArtist(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_artist")[i]);
                    item.setDuration(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_duration")[i]);
                    item.setThumb(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_thumb")[i]);
                    item.setBG(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_bg")[i]);
                    item.setAudio(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_audio")[i] + "?client_id=" + ClientId);
                    item.setVideo(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_video")[i]);
                    item.setDownload(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_download")[i]);
                    item.setLyrics(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_lyrics")[i]);
                    item.setShareMsg(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    item.setSongCat(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i]);
                    Log.d("TAG", "AHOAHOAHO "+utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    songList.add(item);

                }
            }
        }

        // Keeps rows whose category entry is "5". Otherwise it builds each item exactly as the
        // "covers" block does.
        if (Utilities.loadData(mContext,"cat_songs").equalsIgnoreCase("big_break")) {

            for (int i= 0; i<utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_name").length; i++) {

                String ClientId="";
                try {
                    JSONArray api_keys = new JSONArray(Utilities.loadData(mContext,"api_keys"));
                    ClientId = api_keys.getJSONObject((int) Math.floor(Math.random() * api_keys.length())).getString("client_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The category test runs after the client id draw, as in the other filter blocks.
                if(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i].equalsIgnoreCase("5")) {

                    MediaItem item = new MediaItem();
                    item.setCode(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_code")[i]);
                    item.setName(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_name")[i]);
                    item.setArtist(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_artist")[i]);
                    item.setDuration(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_duration")[i]);
                    item.setThumb(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_thumb")[i]);
                    item.setBG(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_bg")[i]);
                    item.setAudio(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_audio")[i] + "?client_id=" + ClientId);
                    item.setVideo(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_video")[i]);
                    item.setDownload(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_download")[i]);
                    item.setLyrics(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_lyrics")[i]);
                    item.setShareMsg(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    item.setSongCat(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i]);
                    Log.d("TAG", "AHOAHOAHO "+utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    songList.add(item);

                }
            }
        }

        // The stored filter word must have exactly this spelling, ignoring case, for this block to
        // run. It keeps rows whose category entry is "6".
        if (Utilities.loadData(mContext,"cat_songs").equalsIgnoreCase("orignals")) {

            for (int i= 0; i<utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_name").length; i++) {

                String ClientId="";
                try {
                    JSONArray api_keys = new JSONArray(Utilities.loadData(mContext,"api_keys"));
                    ClientId = api_keys.getJSONObject((int) Math.floor(Math.random() * api_keys.length())).getString("client_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i].equalsIgnoreCase("6")) {

                    MediaItem item = new MediaItem();
                    item.setCode(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_code")[i]);
                    item.setName(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_name")[i]);
                    item.setArtist(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_artist")[i]);
                    item.setDuration(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_duration")[i]);
                    item.setThumb(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_thumb")[i]);
                    item.setBG(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_bg")[i]);
                    item.setAudio(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_audio")[i] + "?client_id=" + ClientId);
                    item.setVideo(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_video")[i]);
                    item.setDownload(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_download")[i]);
                    item.setLyrics(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_lyrics")[i]);
                    item.setShareMsg(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    item.setSongCat(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i]);
                    Log.d("TAG", "AHOAHOAHO "+utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    songList.add(item);

                }
            }
        }

        // Keeps rows whose category entry is "7", with items built the same way as in the other
        // category blocks.
        if (Utilities.loadData(mContext,"cat_songs").equalsIgnoreCase("mashups")) {

            for (int i= 0; i<utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_name").length; i++) {

                String ClientId="";
                try {
                    JSONArray api_keys = new JSONArray(Utilities.loadData(mContext,"api_keys"));
                    ClientId = api_keys.getJSONObject((int) Math.floor(Math.random() * api_keys.length())).getString("client_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i].equalsIgnoreCase("7")) {

                    MediaItem item = new MediaItem();
                    item.setCode(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_code")[i]);
                    item.setName(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_name")[i]);
                    item.setArtist(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_artist")[i]);
                    item.setDuration(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_duration")[i]);
                    item.setThumb(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_thumb")[i]);
                    item.setBG(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_bg")[i]);
                    item.setAudio(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_audio")[i] + "?client_id=" + ClientId);
                    item.setVideo(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_video")[i]);
                    item.setDownload(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_download")[i]);
                    item.setLyrics(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_lyrics")[i]);
                    item.setShareMsg(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    item.setSongCat(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i]);
                    Log.d("TAG", "AHOAHOAHO "+utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    songList.add(item);

                }
            }
        }

        // Keeps rows whose category entry is "3", with items built the same way as in the other
        // category blocks.
        if (Utilities.loadData(mContext,"cat_songs").equalsIgnoreCase("throwbacks")) {

            for (int i= 0; i<utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_name").length; i++) {

                String ClientId="";
                try {
                    JSONArray api_keys = new JSONArray(Utilities.loadData(mContext,"api_keys"));
                    ClientId = api_keys.getJSONObject((int) Math.floor(Math.random() * api_keys.length())).getString("client_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i].equalsIgnoreCase("3")) {

                    MediaItem item = new MediaItem();
                    item.setCode(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_code")[i]);
                    item.setName(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_name")[i]);
                    item.setArtist(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_artist")[i]);
                    item.setDuration(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_duration")[i]);
                    item.setThumb(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_thumb")[i]);
                    item.setBG(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_bg")[i]);
                    item.setAudio(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_audio")[i] + "?client_id=" + ClientId);
                    item.setVideo(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_video")[i]);
                    item.setDownload(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_download")[i]);
                    item.setLyrics(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_lyrics")[i]);
                    item.setShareMsg(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    item.setSongCat(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i]);
                    Log.d("TAG", "AHOAHOAHO "+utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                    songList.add(item);

                }
            }
        }

            // Keeps rows whose category entry is "8". Unlike the blocks above, this block and the
            // "unplugged" block log nothing for each item they add.
            if (Utilities.loadData(mContext,"cat_songs").equalsIgnoreCase("christmas")) {

                for (int i= 0; i<utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_name").length; i++) {

                    String ClientId="";
                    try {
                        JSONArray api_keys = new JSONArray(Utilities.loadData(mContext,"api_keys"));
                        ClientId = api_keys.getJSONObject((int) Math.floor(Math.random() * api_keys.length())).getString("client_id");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only the category test differs from the neighbouring blocks; the rest of the
                    // item is filled in the same field order.
                    if(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i].equalsIgnoreCase("8")) {

                        MediaItem item = new MediaItem();
                        item.setCode(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_code")[i]);
                        item.setName(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_name")[i]);
                        item.setArtist(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_artist")[i]);
                        item.setDuration(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_duration")[i]);
                        item.setThumb(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_thumb")[i]);
                        item.setBG(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_bg")[i]);
                        item.setAudio(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_audio")[i] + "?client_id=" + ClientId);
                        item.setVideo(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_video")[i]);
                        item.setDownload(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_download")[i]);
                        item.setLyrics(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_lyrics")[i]);
                        item.setShareMsg(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                        item.setSongCat(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i]);
                        songList.add(item);

                    }
                }
            }

            // Keeps rows whose category entry is "9", with the same item layout and no per-item
            // log.
            if (Utilities.loadData(mContext,"cat_songs").equalsIgnoreCase("unplugged")) {

                for (int i= 0; i<utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_name").length; i++) {

                    String ClientId="";
                    try {
                        JSONArray api_keys = new JSONArray(Utilities.loadData(mContext,"api_keys"));
                        ClientId = api_keys.getJSONObject((int) Math.floor(Math.random() * api_keys.length())).getString("client_id");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i].equalsIgnoreCase("9")) {

                        MediaItem item = new MediaItem();
                        item.setCode(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_code")[i]);
                        item.setName(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_name")[i]);
                        item.setArtist(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_artist")[i]);
                        item.setDuration(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_duration")[i]);
                        item.setThumb(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_thumb")[i]);
                        item.setBG(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_bg")[i]);
                        item.setAudio(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_audio")[i] + "?client_id=" + ClientId);
                        item.setVideo(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_video")[i]);
                        item.setDownload(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_download")[i]);
                        item.setLyrics(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_lyrics")[i]);
                        item.setShareMsg(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                        item.setSongCat(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i]);
                        songList.add(item);

                    }
                }
            }

            // Filters by artist text instead of category. The stored KEY_ARTIST value,
            // lower-cased, must appear anywhere in the row's lower-cased artist string. For
            // example, KEY_ARTIST "ali" keeps a row whose artist is "Ali Sethi & Friends", and
            // also any other artist string containing "ali". toLowerCase here uses the device's
            // default locale.
            if (Utilities.loadData(mContext,"cat_songs").equalsIgnoreCase("ARTISTS_SONGS")) {


                for (int i= 0; i<utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_name").length; i++) {

                    String ClientId="";
                    try {
                        JSONArray api_keys = new JSONArray(Utilities.loadData(mContext,"api_keys"));
                        ClientId = api_keys.getJSONObject((int) Math.floor(Math.random() * api_keys.length())).getString("client_id");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Both filter logs run for every row, before the match test, so they show the
                    // rows that are skipped as well as the ones kept.
                    Log.d("FILTER", "filter: artists name "+ Utilities.loadData(mContext,"KEY_ARTIST").toLowerCase());
                    Log.d("FILTER", "filter: search "+utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_artist")[i].toLowerCase());

                    // contains is a substring test, so part of a name matches. A song credited to
                    // several artists is kept if any of them contains the stored text.
                    if(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_artist")[i].toLowerCase().contains(""+ Utilities.loadData(mContext,"KEY_ARTIST").toLowerCase())) {

                        MediaItem item = new MediaItem();
                        item.setCode(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_code")[i]);
                        item.setName(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_name")[i]);
                        item.setArtist(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_artist")[i]);
                        item.setDuration(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_duration")[i]);
                        item.setThumb(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_thumb")[i]);
                        item.setBG(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_bg")[i]);
                        item.setAudio(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_audio")[i] + "?client_id=" + ClientId);
                        item.setVideo(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_video")[i]);
                        item.setDownload(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_download")[i]);
                        item.setLyrics(utilities.loadArray(mContext, language + "_s" + selectedSeason + "_song_lyrics")[i]);
                        item.setShareMsg(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                        item.setSongCat(utilities.loadArray(mContext,language+"_s"+selectedSeason+"_song_category")[i]);
                        Log.d("TAG", "AHOAHOAHO "+utilities.loadArray(mContext,language+"_s"+selectedSeason+"_share_msg")[i]);
                        songList.add(item);
                    }

                }
            }
        }



        // Every branch reaches this point. The result keeps source order, with no sorting or
        // removal of duplicates, so a song stored twice appears twice.
        Log.d("SIZE", "SIZE: "+songList.size());

        // A new list is built on each call, so callers may change it without touching the stored
        // data.
        return songList;
    }

    //1 minute = 60 seconds
    //1 hour = 60 x 60 = 3600
    public static String getDuration(long milliseconds){

        // Splits the total into whole seconds, minutes and hours by integer division, dropping any
        // part of a second. Hours are not wrapped at 24, so 90,000,000 ms gives 90,000 s, which is
        // 25 hours and yields "25:00:00".
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / (1000 * 60)) % 60;
        long hours = (milliseconds / (1000 * 60 * 60));

        // Seconds and minutes are zero-padded to two digits; hours are not. Worked example:
        // 3,725,000 ms is 3,725 s, so seconds = 3725 % 60 = 5, minutes = 62 % 60 = 2 and hours =
        // 1, giving "1:02:05".
        String sec = (seconds < 10 ? "0" : "") + seconds;
        String min = (minutes < 10 ? "0" : "") + minutes;
        String hrs = hours+"";

        // With no whole hour, the hours part is left out entirely: 65,000 ms gives "01:05", and 0
        // ms gives "00:00".
        if(hours > 0){
            return  hrs+":"+min+":"+sec;
        } else {
            return  min+":"+sec;
        }
    }

    /**
     * True on API level 16 and above, the level that JELLY_BEAN names. It is read from the running
     * device at each call, not cached.
     */
    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * True on API level 14 and above, the level that ICE_CREAM_SANDWICH names. Every device that
     * passes the check above also passes this one.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }


}
