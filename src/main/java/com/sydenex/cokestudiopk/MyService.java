package com.sydenex.cokestudiopk;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.db_helper.Class_Playlist_Item;
import com.sydenex.cokestudiopk.support.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that, once started, repeatedly fetches the server playlist and checks its song names
 * against a fixed title, adding that title on the server when no match is found.
 */
public class MyService extends Service {
    private static final String USER_URL = "http://android.playlist-app.example/index.php";
    private static final String TAG_STATUS = "status";
    private static final String TAG_DATA = "songs";
    private static final String TAG_NAME = "name";

    int count = 0;
    String[] all;
    String[] song_name_pl;
    String[] song_name_cloud;
    Timer time;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Poll period in seconds. It is multiplied by 1000 because scheduleAtFixedRate takes
     * milliseconds, so 10 gives a 10000 ms period.
     */
    int delay = 10;

    @Override
    public void onStart(Intent intent, int startId) {
        // Let it continue running until it is stopped. A new start replaces the running Timer.
        if (time != null) {
            time.cancel();
        }
        time = new Timer();

        // The first run starts at once (initial delay 0), then repeats every period.
        time.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                Log.d("LOG", "iteration is : " + count);
                count++;
                // PLData runs on the timer thread before the fetch task is queued, so song_name_pl
                // is already replaced when the fetch task runs.
                PLData();

               new loadPL().execute();

            }

        }, 0, delay * 1000);
        //Change the 1000 to larger values to slow down the loop
    }

    @Override
    public void onDestroy() {
        time.cancel();
        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
    }


    /**
     * Replaces song_name_pl with the song names in the local playlist database, in the order
     * Get_Songs returns them. An empty table gives a zero-length array.
     */
    public void PLData() {
        Class_DatabaseHandler_Playlist obj = new Class_DatabaseHandler_Playlist(getApplicationContext());
        ArrayList<Class_Playlist_Item> songs = obj.Get_Songs();

        song_name_pl = new String[songs.size()];

        for (int i = 0; i < songs.size(); i++) {
            song_name_pl[i] = songs.get(i).getSongName();
        }

        obj.close();
    }


    /**
     * Posts "method"="pl" and fills song_name_cloud from the "songs" array. onPostExecute then
     * looks for the fixed title.
     */
    class loadPL extends AsyncTask<String, String, Boolean> {

        JSONParser jParser = new JSONParser();

        JSONObject json;
        Boolean found = false;
        int pos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        JSONArray data = null;
        Boolean res = false;

        @Override
        protected Boolean doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("method", "pl"));

            //Get json response
            json = jParser.makeHttpRequest(USER_URL, "POST", params);

            // Checking for SUCCESS TAG
            try {
                // res is true only when status equals "SUCCESS", ignoring case. The songs array is
                // read whatever the status is.
                String success = json.getString(TAG_STATUS);
                if (success.equalsIgnoreCase("SUCCESS")) {
                    res = true;
                } else {
                    res = false;
                }

                // Getting Array
                data = json.getJSONArray(TAG_DATA);
                song_name_cloud = new String[data.length()];

                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);

                    song_name_cloud[i] = c.getString(TAG_NAME);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);

            // Without the songs array the server playlist is unknown, so nothing is added.
            if (data == null) {
                return;
            }

            // The match test looks only at cloud names, whatever the local playlist holds. With
            // no match found stays false and the title is added.
            for (int j = 0; j < song_name_cloud.length; j++) {

                Log.d("LOG", "" + song_name_cloud[j]);

                // This is a substring match. break ends the scan.
                if (song_name_cloud[j].contains("The First Noel")) {
                    found = true;
                    pos = j;
                    break;
                } else {
                    found = false;
                }

            }

            if (found) {
                Log.d("LOG", "" + pos);
            } else {
                new addPL().execute("The First Noel");
            }

            if (res) {

            } else {

            }

        }

    }


    /**
     * Background Async Task to add a song to the cloud playlist
     */
    class addPL extends AsyncTask<String, String, String> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Posts "add_pl" with args[0] as song_name, so the caller must pass exactly one song name.
         */
        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("method", "add_pl"));
            params.add(new BasicNameValuePair("song_name", args[0]));

            //Add the song to the playlist on server
            JSONObject json = jsonParser.makeHttpRequest(USER_URL, "POST", params);

            // check log cat for response
            Log.d("Create Response", json.toString());

            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
        }

    }

}
