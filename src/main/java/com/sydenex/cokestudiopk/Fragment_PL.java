/*
 * Shows the stored playlist as a searchable list, drives the playlist player service from it, and
 * lets the user remove songs or queue every song in the Data arrays for download. onCreateView
 * calls init, which finds the views, wires the listeners, loads PlayerConstantsPL.SONGS_LIST and
 * builds the adapter, in that order, because the listeners and the adapter use those views and
 * that list. Playback state lives in static fields of PlayerConstantsPL and in this class's static
 * views, so the static updateUI, changeButton and changeUI can refresh the screen from outside the
 * fragment. Downloads go through the system DownloadManager, and one background thread per
 * download publishes its percentage into Constants.dlProgress.
 */
package com.sydenex.cokestudiopk;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydenex.cokestudiopk.analytics.MyApplication;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Downloads;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.db_helper.Class_Downloads_Item;
import com.sydenex.cokestudiopk.db_helper.Class_Playlist_Item;
import com.sydenex.cokestudiopk.song_helper.adapter.MyCustomAdapterPL;
import com.sydenex.cokestudiopk.song_helper.controls.ControlsPL;
import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.song_helper.service.SongServiceDL;
import com.sydenex.cokestudiopk.song_helper.service.SongServicePL;
import com.sydenex.cokestudiopk.song_helper.util.MediaItemPL;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstantsPL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctions;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsDL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsPL;
import com.sydenex.cokestudiopk.support.Class_Dialog_Loading;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Data;
import com.sydenex.cokestudiopk.support.JSONParser;
import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_PL extends Fragment {

    View rootView;
    /**
     * Static so the static refresh methods can pass it to Picasso; it is set in onCreateView, so
     * those methods need the fragment to have been created first.
     */
    static Context context;
    public static ListView mediaListView;
    /**
     * Holds "name - artist" of the current song, as written by updateUI; removeSongFromPL compares
     * list entries against this text to refuse deleting the playing song.
     */
    static TextView playingSong;
    public static LinearLayout linearLayoutPlayingSong;
    LinearLayout mediaLayout;
    public static ProgressBar pb;
    String LOG_CLASS = "ActivityPL";

    /**
     * Static so changeButton can toggle them; changeButton checks btnPause for null in case the
     * views have not been found yet.
     */
    static Button btnPause;
    static Button btnPlay;
    static Button btnNext;
    static Button btnPrevious;
    ProgressBar progressBar;
    Button btnStop;

    TextView textBufferDuration;
    TextView textDuration;
    static ImageView iv_thumb;
    static ImageView iv_bg;
    /**
     * Public and static so other code can reach the adapter; the search watcher filters through
     * it.
     */
    public static MyCustomAdapterPL customAdapter;
    public static EditText et_search;
    ProgressDialog pDialog = null;
    Context _context = getActivity();
    Utilities utils = new Utilities(_context);
    String song_code;
    SessionManager session;

    /**
     * Name of the playing song as set by updateUI; it is cleared to an empty string on resume and
     * on stop, and the adapter is then notified so rows can redraw.
     */
    public static String currSongPL = "NULL";

    /**
     * Download id of each song queued by download all, by song code. A row finds its song's
     * progress in Constants.dlProgress through it.
     */
    public static Map<String, Long> dlIds = new HashMap<String, Long>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_bm, container, false);
        // All setup runs inside one try whose catch is empty, so a failure part way leaves the
        // rest of the screen unset without any message.
        try {

            context = getActivity();
            session = new SessionManager(context);

            et_search = (EditText) rootView.findViewById(R.id.et_search);
            // Keeps the keyboard hidden on entry even though the search box is on screen.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Records "Season 0" under season_select; onResume writes it again.
            Utilities.saveData(context, "season_select", "Season 0");

            linearLayoutPlayingSong = (LinearLayout) rootView.findViewById(R.id.linearLayoutPlayingSong);
            linearLayoutPlayingSong.setVisibility(View.GONE);

            iv_bg = (ImageView) rootView.findViewById(R.id.iv_bg);
            iv_bg.setImageDrawable(null);

            init();
            // Picks a random background image numbered 1 to 24 (see BG).
            BG(1, 24);
            // The loading dialog is created here and shown by remSong while its request runs.
            pDialog = Class_Dialog_Loading.create(context);
            pDialog.setCancelable(false);
        } catch (Exception e) {
        }
        return rootView;
    }

    private void init() {
        try {

            // Order matters: getViews must run before setListeners and the progress bar tint,
            // since both use the found views, and SONGS_LIST must be loaded before setListItems
            // hands it to the adapter.
            getViews();
            setListeners();
            playingSong.setSelected(true);
            // Tints the playback progress bar white.
            progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

            // Getting the list of songs
            PlayerConstantsPL.SONGS_LIST = UtilFunctionsPL.listOfSongs(getActivity());
            // Setting up the list with action listeners

             setListItems();

            // setListItems builds the adapter only after its own setAdapter call, so this second
            // call is the one that attaches the new adapter to the list.
            if (customAdapter != null) {
                mediaListView.setAdapter(customAdapter);
            }

        } catch (Exception e) {
        }

    }


    public void setListItems() {
        // Attaches whatever adapter the static field still holds from an earlier view, or null on
        // the first run; init attaches the one built below.
        mediaListView.setAdapter(customAdapter);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // Each keystroke runs the adapter's filter on the full query text; the field is
                // read at call time, so the adapter built below is the one filtered.
                customAdapter.getFilter().filter(query.toString());
            }
        });

        // The adapter's OK-button callback opens the same remove dialog as a long press, for the
        // row at pos.
        customAdapter = new MyCustomAdapterPL(context, R.layout.custom_list, PlayerConstantsPL.SONGS_LIST, new MyCustomAdapterPL.ListAdapterListener() {

            @Override
            public void onClickAtOKButton(final int pos) {
                removeSongFromPL(pos);

            }
        });
    }

    private void getViews() {
        // Every view comes from rootView, so this needs onCreateView to have inflated it first.
        playingSong = (TextView) rootView.findViewById(R.id.textNowPlaying);
        mediaListView = (ListView) rootView.findViewById(R.id.listViewMusic);
        mediaLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutMusicList);
        btnPause = (Button) rootView.findViewById(R.id.btnPause);
        btnPlay = (Button) rootView.findViewById(R.id.btnPlay);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        btnStop = (Button) rootView.findViewById(R.id.btnStop);
        textBufferDuration = (TextView) rootView.findViewById(R.id.textBufferDuration);
        textDuration = (TextView) rootView.findViewById(R.id.textDuration);
        iv_thumb = (ImageView) rootView.findViewById(R.id.iv_thumb);
        btnNext = (Button) rootView.findViewById(R.id.btnNext);
        btnPrevious = (Button) rootView.findViewById(R.id.btnPrevious);
        pb = (ProgressBar) rootView.findViewById(R.id.progressBar2);
    }

    private void setListeners() {
        mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row makes it the current playlist song and stops the other two player
                // services so only SongServicePL is left playing.
                try {
                    PlayerConstantsPL.SONG_PAUSED = false;
                    // position is the row index in the list view and is used directly as the index
                    // into SONGS_LIST.
                    PlayerConstantsPL.SONG_NUMBER = position;
                    if (UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                        Intent i = new Intent(getActivity(), SongService.class);
                        getActivity().stopService(i);
                    }

                    if (UtilFunctionsDL.isServiceRunning(SongServiceDL.class.getName(), getActivity())){
                        try {
                            Intent i = new Intent(getActivity(), SongServiceDL.class);
                            getActivity().stopService(i);
                        } catch (Exception e){}
                    }

                    // Check if service is running
                    boolean isServiceRunning = UtilFunctionsPL.isServiceRunning(SongServicePL.class.getName(), getActivity());
                    // Start the service if not running already
                    try {
                        if (!isServiceRunning) {
                            Intent i = new Intent(getActivity(), SongServicePL.class);
                            getActivity().startService(i);
                        } else {
                            // Change the song immediately
                            PlayerConstantsPL.SONG_CHANGE_HANDLER.sendMessage(PlayerConstantsPL.SONG_CHANGE_HANDLER.obtainMessage());
                        }
                    } catch (Exception e){}

                    // Refreshes the now-playing bar and the play/pause pair right away instead of
                    // waiting on the service.
                    updateUI();
                    changeButton();

                } catch (Exception e) {
                }
            }
        });

        mediaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                removeSongFromPL(position);
                // Returning true consumes the long press so the ordinary click listener does not
                // also start playback.
                return true;
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                ControlsPL.playControl(getActivity());
                // The buttons are swapped here directly; changeButton makes the same choice from
                // SONG_PAUSED.
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                ControlsPL.pauseControl(getActivity());
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                ControlsPL.nextControl(getActivity());
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ControlsPL.previousControl(getActivity());
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing currSongPL and the now-playing text means the adapter's redraw and
                // removeSongFromPL's playing check both see no current song.
                currSongPL = "";
                playingSong.setText("");
                customAdapter.notifyDataSetChanged();
                Intent i = new Intent(getActivity(), SongServicePL.class);
                getActivity().stopService(i);
                linearLayoutPlayingSong.setVisibility(View.GONE);
            }
        });

        iv_thumb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    // Logs an analytics event before opening the full player screen.
                    MyApplication.getInstance().trackEvent("Button", "Click", "PLayer maximize");
                    Intent mainIntent = new Intent(getActivity(), ActivityPlayerPL.class);
                    startActivity(mainIntent);

                } catch (Exception e) {
                }
            }
        });

        // After confirmation, queues every song with a download link (one shorter than 10 characters is none).
        // Songs that already have a file "<name>.mp3" in the dot-prefixed folder are skipped.
        rootView.findViewById(R.id.btn_dl_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog1 = new Dialog(context, android.R.style.Theme_Holo_Dialog);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setCancelable(false);
                dialog1.setContentView(R.layout.custom_dialog);
                TextView text = (TextView) dialog1.findViewById(R.id.tv_exit_msg);
                text.setText("Are you sure you want to download all songs?");

                Button btn_cancel = (Button) dialog1.findViewById(R.id.btn_cancel);
                Button btn_ok = (Button) dialog1.findViewById(R.id.btn_ok);

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        // The Data arrays are parallel: audio, name and download at index i
                        // describe one song. An analytics event is logged on each pass, even for
                        // songs that end up skipped.
                        for (int i = 0; i < Data.audio.length; i++) {
                            MyApplication.getInstance().trackEvent("Button", "Click", "Download song");
                            Log.d("ASS", Data.audio[i]);
                            Log.d("ASS", Data.name[i]);
                            if (String.valueOf(Data.download[i]).length() >= 10) {
                                // The existence check looks in the same folder and file name that
                                // file_download writes to, so a song already fetched is not queued
                                // again.
                                File direct = new File(Environment.getExternalStorageDirectory(), "." + Constants.folderName);
                                if (!(new File(direct, Data.name[i] + ".mp3").exists())) {
                                    file_download(Data.download[i], i);
                                }
                            }
                        }
                    }
                });

                dialog1.show();
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the playlist row for SONGS_LIST item pos unless that
     * song is the one playing.
     */
    private void removeSongFromPL(final int pos) {
        try {
            final Dialog dialog1 = new Dialog(context, android.R.style.Theme_Holo_Dialog);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Only the two buttons close the dialog, since cancelling with back is turned off.
            dialog1.setCancelable(false);
            dialog1.setContentView(R.layout.custom_dialog);
            TextView text = (TextView) dialog1.findViewById(R.id.tv_exit_msg);
            text.setText(getResources().getString(R.string.song_remove));

            Button btn_cancel = (Button) dialog1.findViewById(R.id.btn_cancel);
            Button btn_ok = (Button) dialog1.findViewById(R.id.btn_ok);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();

                    MediaItemPL songModelPL = PlayerConstantsPL.SONGS_LIST.get(pos);
                    // song_code is kept in a field because remSong sends it in its request.
                    song_code = songModelPL.getCode();

                    Class_DatabaseHandler_Playlist playListDB = new Class_DatabaseHandler_Playlist(context);
                    // pos indexes both SONGS_LIST and these database rows, so the two lists must
                    // be in the same order for the playing check to test the right song.
                    final ArrayList<Class_Playlist_Item> songs = playListDB.Get_Songs();
                    final String[] songName_artistName = new String[songs.size()];
                    final String[] songName = new String[songs.size()];


                    for (int i = 0; i < songs.size(); i++) {
                        songName_artistName[i] = songs.get(i).getSongName() + " - " + songs.get(i).getSongArtist();
                        songName[i] = songs.get(i).getSongName();
                    }

                    String nowPlaying = playingSong.getText().toString();

                    // Uses the same "name - artist" form that updateUI writes into playingSong;
                    // after Stop that text is empty, so any song can then be deleted.
                    if (songName_artistName[pos].equals(nowPlaying)) {
                        dialog1.dismiss();
                        Utilities.Toast(context, "Song cannot be deleted while playing!");
                    } else {
                        // Deletion is by song code, and the host activity is then restarted with
                        // no transition animation so the list reloads from the database.
                        playListDB.Delete_Song(getSongCode(pos));
                        dialog1.dismiss();
                        Utilities.Toast(context, getResources().getString(R.string.playlist_song_remove));
                        Intent mainIntent = new Intent(getActivity(), FragmentActivity_BM.class);
                        startActivity(mainIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            });

            dialog1.show();
        } catch (Exception e) {

        }
    }

    /**
     * Posts a delSong request with the session's user id and song_code to the music API, showing
     * the loading dialog while it runs.
     */
    class remSong extends AsyncTask<String, String, Boolean> {


        boolean res = false;
        String message, status;

        JSONObject json;
        JSONParser jParser = new JSONParser();


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("method", "delSong"));
            params.add(new BasicNameValuePair("user_id", session.getUserID()));
            params.add(new BasicNameValuePair("song_code", song_code));
            json = jParser.makeHttpRequest("http://api.service.example/music/index.php", "POST", params);
            Utilities.Log(json.toString());
            try {

                status = json.getString("status");

                // Only a status of exactly SUCCESS gives true; any other value, or a response
                // without status, leaves false.
                if (status.equals("SUCCESS")) {
                    res = true;
                } else {
                    res = false;
                }


                // When status is missing, the JSONException skips this line, so message stays null
                // for the toast.
                message = json.getString("message");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return res;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            Utilities.Toast(getActivity(), message);
            // On success the host activity is restarted so the list shows the server's state.
            if (result) {
                Intent mainIntent = new Intent(getActivity(), FragmentActivity_BM.class);
                startActivity(mainIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Returns the code of the SONGS_LIST item at pos. That code is the key passed to
     * Delete_Song.
     */
    private String getSongCode(int pos) {
        MediaItemPL songModelPL = PlayerConstantsPL.SONGS_LIST.get(pos);
        return songModelPL.getCode();
    }

    /**
     * Enqueues one download for Data index i, watches its progress on a new thread, and records
     * the song in the downloads database if it is not there yet.
     */
    private void file_download(String url, final int i) {
        Log.d("ASS", "susususuususus");
        MyApplication.getInstance().trackScreenView("Downloads");

        final File direct = new File(Environment
                .getExternalStorageDirectory()
                + "/." + Constants.folderName);

        // mkdirs also makes any missing parent folders; its result is not checked.
        if (!direct.exists()) {
            direct.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        // Wi-Fi or mobile data are allowed but never roaming; the file lands in the dot-prefixed
        // folder as "<name>.mp3", the same path the download-all check looks for.
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Downloading " + Data.name[i])
                .setDescription("Coke Studio")
                .setDestinationInExternalPublicDir("/." + Constants.folderName, Data.name[i] + ".mp3");

        final long downloadId = mgr.enqueue(request);
        // Keyed by song code so a list row can find its download id; queuing the same code again
        // replaces the earlier id.
        dlIds.put(Data.code[i], downloadId);

        // Poll the download and publish its progress
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                // Polls every 300 ms until the download succeeds, fails or is cancelled (no row).
                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = mgr.query(q);
                    if (!cursor.moveToFirst()) {
                        // The cursor is closed on this exit too, since the break skips the close
                        // at the end of the loop.
                        cursor.close();
                        break;
                    }
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // After a final status the loop still makes one more pass through the progress
                    // step, so the last percentage, 100 on success, is published before it ends.
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }
                    // Multiplying by the long 100l keeps the product from overflowing int:
                    // 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50, where
                    // int math would wrap past 2,147,483,647.
                    final int dl_progress = (int) ((bytes_downloaded * 100l) / bytes_total);

                    // Posted on the main looper, not through the activity, which is gone once the
                    // user leaves the screen.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            // Progress is stored by download id, not song code; dlIds links the
                            // two, and writes to the map happen on the main thread only.
                            Constants.dlProgress.put(downloadId, Float.valueOf(dl_progress));

                        }
                    });
                    cursor.close();
                    SystemClock.sleep(300);
                }

            }
        }).start();

        Log.d("ASS", "SASASASASAS");

        Class_DatabaseHandler_Downloads db = new Class_DatabaseHandler_Downloads(context);

        // Scans the downloads table for this song code, ignoring case; only when none matches is a
        // new row added and the toast shown.
        ArrayList<Class_Downloads_Item> songs = db.Get_Songs();

        String songCode[] = new String[songs.size()];

        boolean matchExist = false;

        for (int m = 0; m < songs.size(); m++) {
            songCode[m] = songs.get(m).getSongCode();
        }

        // An empty table skips the scan and leaves matchExist false, so the song is added.
        if (songCode.length > 0) {
            for (int k = 0; k < songCode.length; k++) {
                if (songCode[k].equalsIgnoreCase(Data.code[i])) {
                    matchExist = true;
                    break;
                }
            }
        }

        if (!matchExist) {
            Class_DatabaseHandler_Downloads database = new Class_DatabaseHandler_Downloads(context);
            // The row is built as a Class_Playlist_Item from the same Data index i.
            database.Add_Song(new Class_Playlist_Item(Data.code[i], Data.name[i], Data.artist[i], Data.duration[i], Data.thumb[i], Data.bg[i], Data.audio[i], Data.video[i],
                    Data.download[i], Data.lyrics[i], Data.share_msg[i]));
            database.close();
            Utilities.Toast(context, "Song Added in download list");
        }
    }

    @Override
    public void onResume() {
        // Runs each time the fragment returns to view and re-syncs the screen with the playlist
        // service.
        super.onResume();

        try {
            // currSongPL is cleared and set again by updateUI only when the service is running.
            currSongPL = "";
            Utilities.saveData(context, "season_select", "Season 0" );
            // Records "pl" under the "current" key as the active section.
            Utilities.saveData(getActivity(), "current", "pl");

            boolean isServiceRunning = UtilFunctionsPL.isServiceRunning(SongServicePL.class.getName(), getActivity());
            if (isServiceRunning) {
                updateUI();
            } else {
                linearLayoutPlayingSong.setVisibility(View.GONE);
            }

            changeButton();
            // Handler() binds to the looper of the thread running onResume, the main thread, so
            // its messages are handled where the views live; it is replaced on every resume, so
            // messages reach this fragment's current views.
            PlayerConstantsPL.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // msg.obj must be an Integer[] of at least three values: [0] goes to
                    // textBufferDuration, [1] to textDuration and [2] to the progress bar.
                    Integer[] durations = (Integer[]) msg.obj;
                    textBufferDuration.setText(UtilFunctionsPL.getDuration(durations[0]));
                    textDuration.setText(UtilFunctionsPL.getDuration(durations[1]));
                    progressBar.setProgress(durations[2]);
                }
            };

        } catch (Exception e) {
        }
    }

    public static void updateUI() {

        // Static so services and other screens can refresh this one; it relies on the views set by
        // onCreateView and swallows any exception, such as SONG_NUMBER outside SONGS_LIST.
        try {
            MediaItemPL mediaModelPL = PlayerConstantsPL.SONGS_LIST.get(PlayerConstantsPL.SONG_NUMBER);
            playingSong.setText(mediaModelPL.getName() + " - " + mediaModelPL.getArtist());
            Picasso.with(context)
                    .load(mediaModelPL.getThumb())
                    .into(iv_thumb);

            linearLayoutPlayingSong.setVisibility(View.VISIBLE);

            if (customAdapter != null) {
                // currSongPL is updated only once an adapter exists, since the update is followed
                // by an adapter redraw.
                currSongPL = mediaModelPL.getName();
                customAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }

    }

    public static void hideProg() {

    }

    public static void showProg() {

    }


    public static void changeButton() {

        Log.d("TAG", "PAUSE " + btnPause);
        Log.d("TAG", "PLAY " + btnPlay);
        Log.d("TAG", "SONG  " + PlayerConstantsPL.SONG_PAUSED);
        // Shows play when SONG_PAUSED is true and pause otherwise; does nothing until getViews has
        // run.
        if (btnPause != null) {
            if (PlayerConstantsPL.SONG_PAUSED) {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            } else {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            }
        }
    }


    public static void changeUI() {
        // One call for outside callers that need both the now-playing bar and the buttons
        // refreshed.
        updateUI();
        changeButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear finishes the host activity together with the fragment.
        clear();
    }

    private void clear() {
        getActivity().finish();
        // Removes the image from the background view.
        iv_bg.setImageDrawable(null);
    }

    public void BG(int min, int max) {

        // Picks n uniformly from min to max inclusive as nextInt(max + 1 - min) + min; BG(1, 24)
        // gives nextInt(24) + 1, so 1 to 24. The image URL is Constants.url_bg followed by n and
        // ".jpg".
        Random rand = new Random();
        int n1 = rand.nextInt(max + 1 - min) + min;
        Picasso.with(context)
                .load(Constants.url_bg + n1 + ".jpg").into(iv_bg);

    }

}
