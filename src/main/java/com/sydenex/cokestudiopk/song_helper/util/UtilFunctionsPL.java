/*
 * Builds the playlist player's song list and supplies small player helpers: a running-service
 * check, a millisecond formatter and two platform-level tests. listOfSongs reads the stored season
 * choice and copies songs from the playlist database, the downloads database or string arrays kept
 * in default shared preferences; in the last case it draws a client id from the stored api_keys
 * JSON for every audio URL. Only listOfSongs keeps any state, the last season value, so the
 * helpers need no particular call order.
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
import org.json.JSONObject;

public class UtilFunctionsPL {

    static String LOG_CLASS = "UtilFunctions";

    /**
     * Matches the full class name of each running service. Integer.MAX_VALUE asks for every entry.
     * On recent platform levels the list only covers the app's own services.
     */
    public static boolean isServiceRunning(String serviceClassName, Context context) {

        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The match is exact and case-sensitive against the fully qualified name, so callers
            // should pass a Class's getName() rather than its simple name.
            if (serviceClassName.equals(service.service.getClassName())) {
                return true;
            }
        }
        // No match, including an empty running list, gives false.
        return false;
    }

    private static String selectedSeason;

    /**
     * Returns a new list on each call, never null. A season value with no stored arrays yields an
     * empty list, because loadArray then gives a zero-length array and the loop never runs.
     */
    public static ArrayList<MediaItemPL> listOfSongs(Context con) {



        // Read once and reused as the prefix of every per-season key below.
        String lang_id = Utilities.loadData(con, "lang_id");
        ArrayList<MediaItemPL> result = new ArrayList<MediaItemPL>();

        // An instance is needed only because loadArray is an instance method; it keeps nothing but
        // the context.
        Utilities utilities = new Utilities(con);

        // This static field keeps the value from the most recent call. The branch tests below read
        // the stored value again instead of using it.
        selectedSeason = Utilities.loadData(con,"season_select");
        Log.d("ASS","hahahahahahahha " + selectedSeason);

        // "Season 0" reads the playlist database and "Season -1" reads the downloads database,
        // both matched case-insensitively. Any other value builds the list from the stored
        // per-season arrays.
        if(Utilities.loadData(con,"season_select").equalsIgnoreCase("Season 0")){
            Class_DatabaseHandler_Playlist db = new Class_DatabaseHandler_Playlist(con);
            ArrayList<Class_Playlist_Item> saved = db.Get_Songs();
            // One item is built per saved row, in the order Get_Songs returns them. With no rows
            // the result is empty.
            for (int i =0; i < saved.size();i++){
                MediaItemPL media = new MediaItemPL();
                media.setCode(saved.get(i).getSongCode());
                media.setName(saved.get(i).getSongName());
                media.setArtist(saved.get(i).getSongArtist());
                media.setDuration(saved.get(i).getSongDuration());
                media.setThumb(saved.get(i).getSongThumbnail());
                media.setBG(saved.get(i).getSongBg());
                media.setAudio(saved.get(i).getSongAudio());
                media.setVideo(saved.get(i).getSongVideo());
                media.setDownload(saved.get(i).getSongDownload());
                media.setLyrics(saved.get(i).getSongLyrics());
                media.setShareMsg(saved.get(i).getShareMsg());
                result.add(media);
            }
            // The handler is closed only after every row has been copied into an item.
            db.close();
            Log.d("SIZE", "SIZE: " + result.size());
        }
        else if(Utilities.loadData(con,"season_select").equalsIgnoreCase("Season -1")){
            // Mirrors the playlist branch field for field, reading the downloads handler's rows
            // instead, and closes that handler once all rows are copied.
            Class_DatabaseHandler_Downloads db = new Class_DatabaseHandler_Downloads(con);
            ArrayList<Class_Downloads_Item> saved = db.Get_Songs();
            for (int i =0; i < saved.size();i++){
                MediaItemPL media = new MediaItemPL();
                media.setCode(saved.get(i).getSongCode());
                media.setName(saved.get(i).getSongName());
                media.setArtist(saved.get(i).getSongArtist());
                media.setDuration(saved.get(i).getSongDuration());
                media.setThumb(saved.get(i).getSongThumbnail());
                media.setBG(saved.get(i).getSongBg());
                media.setAudio(saved.get(i).getSongAudio());
                media.setVideo(saved.get(i).getSongVideo());
                media.setDownload(saved.get(i).getSongDownload());
                media.setLyrics(saved.get(i).getSongLyrics());
                media.setShareMsg(saved.get(i).getShareMsg());
                result.add(media);
            }
            db.close();
            Log.d("SIZE", "SIZE: " + result.size());
        }
        else {
            // Every per-song array read below is indexed by the same i, including the category
            // array, so each must hold at least as many entries as the song-name array or this
            // throws. The bound is evaluated again on every pass.
            for (int i = 0; i < (utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_name")).length; i++) {

                // Both reset for every song, so each song gets its own independent random draw.
                int index = 0;
                String client_id = "";
                try {
                    // pick a random client id from the stored API keys
                    JSONArray myJsonArray = new JSONArray(Utilities.loadData(con, "api_keys"));
                    double r = Math.random();
                    // Math.random() returns a value in [0, 1), so index runs from 0 to length - 1.
                    // With 3 keys and r = 0.7, index = floor(2.1) = 2.
                    index = (int) Math.floor(r * myJsonArray.length());
                    // getJSONObject throws when the chosen entry is not an object, and getString
                    // throws when it lacks client_id, so with mixed entries only songs whose draw
                    // hits a bad one get an empty id.
                    JSONObject obj_in = myJsonArray.getJSONObject(index);
                    client_id = obj_in.getString("client_id");


                } catch (JSONException e) {
                    // An empty key array (getJSONObject(0) throws) or an unparsable one ends up
                    // here, leaving client_id empty. The audio URL then still gets a bare
                    // "?client_id=" suffix.
                    e.printStackTrace();
                }

                MediaItemPL item = new MediaItemPL();

                // These logging reads do not touch the item, but they index every array at i, so a
                // short array throws here before any setter runs.
                Log.d("ASS", "SONG_CODE " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_code")[i]);
                Log.d("ASS", "SONG_NAME " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_name")[i]);
                Log.d("ASS", "SONG_ARTIST " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_artist")[i]);
                Log.d("ASS", "SONG_DURATION " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_duration")[i]);
                Log.d("ASS", "SONG_THUMB " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_thumb")[i]);
                Log.d("ASS", "SONG_BG " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_bg")[i]);
                Log.d("ASS", "SONG_AUDIO " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_audio")[i]);
                Log.d("ASS", "SONG_VIDEO " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_video")[i]);
                Log.d("ASS", "SONG_DOWNLOAD " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_download")[i]);
                Log.d("ASS", "SONG_LYRICS " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_lyrics")[i]);
                Log.d("ASS", "SONG_SHARE_MSG " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_share_msg")[i]);

                // Stored keys take the form <lang_id>_s<season_select>_<field>, with the season
                // value used exactly as stored.
                item.setCode(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_code")[i]);
                // With lang_id "en" and season_select "2", the name key is "en_s2_song_name", and
                // loadArray reads its length from "en_s2_song_name_size" and its entries from
                // "en_s2_song_name_0" onward.
                item.setName(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_name")[i]);
                item.setArtist(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_artist")[i]);
                item.setDuration(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_duration")[i]);
                item.setThumb(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_thumb")[i]);
                item.setBG(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_bg")[i]);
                // Only the audio URL carries the client id, and a fresh key is drawn for each
                // song, so songs in one list may use different keys.
                item.setAudio(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_audio")[i] + "?client_id=" + client_id);
                item.setVideo(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_video")[i]);
                item.setDownload(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_download")[i]);
                item.setLyrics(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_lyrics")[i]);
                item.setShareMsg(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_share_msg")[i]);
                // Only this branch sets a category. Items from either database keep whatever
                // MediaItemPL defaults to.
                item.setSongCat(utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_song_category")[i]);

                Log.d("ASS", "AHOAHOAHO " + utilities.loadArray(con, lang_id + "_s" + selectedSeason + "_share_msg")[i]);

                // Songs are appended in stored-array order, so a song's position in the result
                // equals its index in every per-season array.
                result.add(item);

            }
        }
        Log.d("SIZE","SIZE: " + result.size());
        return  result;
    }

    /**
     * Formats milliseconds as [h:]mm:ss. Minutes and seconds are zero-padded, hours are not and
     * are left out under one hour. 3,725,000 gives "1:02:05", and 65,000 gives "01:05".
     */
    public static String getDuration(long duration){
        // Integer division drops the leftover milliseconds, so 65,999 still gives 65 seconds,
        // shown as "01:05".
        int s = (int) ((duration / 1000) % 60);
        int m = (int) ((duration / (1000*60)) % 60);
        // Hours are not wrapped at a day: 90,000,000 ms gives 25 hours and "25:00:00".
        long h = duration / (1000 * 60 * 60);

        String minSec;
        if(s<10){
            minSec = "0"+s;
        }else{
            minSec = ""+s;
        }

        String hourMin;
        if(m<10){
            hourMin = "0"+m;
        }else{
            hourMin = ""+m;
        }

        String hourString = "";
        if(h>0){
            hourString = h+":";
        }

        return hourString+hourMin+":"+minSec;
    }

    /**
     * True on API level 16 (Jelly Bean) and above.
     */
    public static boolean currentVersionSupportBigNotification() {
        // Both checks compare against fixed platform constants, so their answers never change
        // while the app runs.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    /**
     * True on API level 14 (Ice Cream Sandwich) and above.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }
}
