/*
 * Shows the song list for the stored language and season, lets the user narrow it by category tab
 * and search text, and starts or steers playback services from the list and a mini player bar.
 * onCreate compares the stored "versions_songs_new" value with a per-language-and-season
 * "_versions_songs_old" value; when they differ, LoadSongs posts a request, saves every song field
 * as an array under keys built from lang_id and season, and records the new version. init() then
 * refills PlayerConstants.SONGS_LIST through UtilFunctions.listOfSongs and binds a fresh adapter.
 * Views and the activity sit in static fields so the public static updateUI, changeButton and
 * changeUI can refresh the bar; they only work after getViews has run. onResume installs
 * PlayerConstants.PROGRESSBAR_HANDLER and the category tab listeners, each of which stores
 * "cat_songs" and calls init() again.
 */
package com.sydenex.cokestudiopk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenex.cokestudiopk.analytics.MyApplication;
import com.sydenex.cokestudiopk.song_helper.adapter.MyCustomAdapter;
import com.sydenex.cokestudiopk.song_helper.controls.Controls;
import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.song_helper.service.SongServiceDL;
import com.sydenex.cokestudiopk.song_helper.service.SongServicePL;
import com.sydenex.cokestudiopk.song_helper.util.MediaItem;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstants;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctions;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsDL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsPL;
import com.sydenex.cokestudiopk.support.Class_Dialog_Loading;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.JSONParser;
import com.sydenex.cokestudiopk.support.Utilities;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySongs extends Activity {

    Button btnPlayer;

    Button btnStop;

    /**
     * Static so the static changeButton can toggle them; they stay null until getViews runs, which
     * is why changeButton tests btnPause before using them.
     */
    static Button btnPause, btnPrevious, btnNext, btnPlay;

    static ImageView iv_thumb;
    /**
     * Bound to progressBar2 in getViews; nothing else in this class reads it.
     */
    public static ProgressBar pb;

    /**
     * Holds the most recently created instance; the static methods use it for findViewById,
     * Picasso, stored data and as the adapter's context, so they act on whichever instance ran
     * onCreate last.
     */
    static ActivitySongs context;

    /**
     * Playback progress bar: init tints it white, and PROGRESSBAR_HANDLER sets its progress from
     * the third entry of each time array.
     */
    ProgressBar progressBar;

    LinearLayout mediaLayout;

    /**
     * Read from "lang_id" in onCreate before any request or key is built; it is both a POST
     * parameter and the prefix of every storage key this class writes.
     */
    String languageID;

    /**
     * Created once in onCreate, so onResume and LoadSongs can call it without a null check; every
     * branch of the version check ends by dismissing it.
     */
    ProgressDialog pDialog = null;

    public static ListView mediaListView;
    /**
     * Replaced by a new adapter on each setListItems call; the stop button and updateUI call
     * notifyDataSetChanged on whichever adapter is current.
     */
    public static MyCustomAdapter customAdapter;
    static LinearLayout linearLayoutPlayingSong;
    static TextView playingSong;
    TextView textDuration, textBufferDuration;
    /**
     * Read from "season_select" in onCreate; used with languageID in request parameters and
     * storage keys.
     */
    String selectedSeason;
    /**
     * Built during field initialisation with this, before onCreate has run; only LoadSongs uses
     * it, to call saveArray.
     */
    Utilities utils = new Utilities(this);
    /**
     * Parallel arrays filled by LoadSongs: entry i of each describes the same song, and all are
     * sized to the length of the response's data array.
     */
    String[] code, name, duration, thumb, bg, audio, video, download, lyrics, share_msg, artist, song_category;
    static ImageView iv_bg;
    public static EditText et_search;
    /**
     * Spinner titles; index 0 is the current screen and is hidden in the dropdown, so real targets
     * start at index 1. The array must stay as long as arr_icons, because MyAdapter indexes both
     * by the same position.
     */
    String[] arr_activities = {"Home", "Playlist", "Artists", "Gallery", "Schedule", "Follow Us"};
    int[] arr_icons = {R.drawable.menu_home, R.drawable.menu_playlist, R.drawable.menu_artists, R.drawable.menu_gallery, R.drawable.menu_schedule, R.drawable.menu_follow_us};

    /**
     * updateUI sets it to the playing song's name, while onResume and the stop button set it to
     * ""; each change is followed by notifyDataSetChanged so list rows are redrawn against the new
     * value.
     */
    public static String currSongName = "NULL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs_filter);
        context = this;

        et_search = (EditText) findViewById(R.id.et_search);
        // The search field takes focus, but the soft input mode set next keeps the keyboard hidden
        // until the user taps the field.
        et_search.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TagManager tagManager = TagManager.getInstance(context);
        final DataLayer dataLayer = tagManager.getDataLayer();
        // An openScreen event is pushed with this activity's class name as screenName.
        dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", getClass().getSimpleName()));

        // This check runs before the language branches so arr_icons already has its final length
        // (six or three) when those branches replace only the titles; each branch repeats the same
        // "0" test so the title count matches the icon count.
        if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
            arr_activities = new String[]{"Home", "Playlist", "Follow Us"};
            arr_icons = new int[]{R.drawable.menu_home, R.drawable.menu_playlist, R.drawable.menu_follow_us};
        }

        // lang_id "2" and "3" also relabel the category tabs; lang_id "3" covers txt_cat_2 to
        // txt_cat_8, lang_id "2" stops at txt_cat_7, and lang_id "4" and "5" change only the menu
        // titles.
        if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
            arr_activities = new String[]{"Page d'accueil", "Playlist", "Artistes", "Galerie Musique", "Horaire", "Retrouvez-nous"};

            ((TextView) findViewById(R.id.txt_cat_2)).setText("Chansons originales");
            ((TextView) findViewById(R.id.txt_cat_3)).setText("Adaptations");
            ((TextView) findViewById(R.id.txt_cat_4)).setText("Artistes émergents");
            ((TextView) findViewById(R.id.txt_cat_5)).setText("Remix");
            ((TextView) findViewById(R.id.txt_cat_6)).setText("Lectures récentes");
            ((TextView) findViewById(R.id.txt_cat_7)).setText("Chants de noël");

            if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
                arr_activities = new String[]{"Page d'accueil", "Playlist", "Retrouvez-nous"};
            }
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
            // These escaped strings are shown as stored; with a trimmed menu the three titles
            // replace the first, second and last of the six.
            arr_activities = new String[]{"\u12e8\u134a\u1275 \u1308\u1345", "\u12e8\u12d8\u1348\u1296\u127d \u12dd\u122d\u12dd\u122d", "\u12d8\u134b\u129e\u127d  ", "\u12e8\u1219\u12da\u1243 \u1235\u1265\u1235\u1266\u127d ", "\u1245\u12f0\u121d \u1270\u12a8\u1270\u120d", "\u12ed\u12a8\u1273\u1270\u1209\u1295"};

            if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
                arr_activities = new String[]{"\u12e8\u134a\u1275 \u1308\u1345", "\u12e8\u12d8\u1348\u1296\u127d \u12dd\u122d\u12dd\u122d", "\u12ed\u12a8\u1273\u1270\u1209\u1295"};
            }
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
            arr_activities = new String[]{"Home", "Playlist", "Wasanii", "Gallery", "Ratiba", "Tu-Follow"};
            if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
                arr_activities = new String[]{"Home", "Playlist", "Tu-Follow"};
            }
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
            // PT
            arr_activities = new String[]{"Início", "Lista de Reprodução", "Artistas", "Galeria", "Programação", "Segue-nos"};
            ((TextView) findViewById(R.id.txt_cat_2)).setText("Músicas Originais");
            ((TextView) findViewById(R.id.txt_cat_3)).setText("Músicas Cover");
            ((TextView) findViewById(R.id.txt_cat_4)).setText("Artistas Big Break");
            ((TextView) findViewById(R.id.txt_cat_5)).setText("Remixes");
            ((TextView) findViewById(R.id.txt_cat_6)).setText("Antigas");
            ((TextView) findViewById(R.id.txt_cat_7)).setText("Temas Natalícios");
            ((TextView) findViewById(R.id.txt_cat_8)).setText("Acústico");
            if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
                // In this trimmed list only the first title is replaced with an unlocalised word,
                // and the other two keep the localised forms set above.
                arr_activities = new String[]{"Home", "Lista de Reprodução", "Segue-nos"};
            }
        }

        linearLayoutPlayingSong = (LinearLayout) findViewById(R.id.linearLayoutPlayingSong);
        // The now-playing bar stays hidden until updateUI makes it visible for a selected or
        // running song.
        linearLayoutPlayingSong.setVisibility(View.GONE);

        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        // The background is cleared so the previous image does not show while BG loads a new one.
        iv_bg.setImageDrawable(null);

        pDialog = Class_Dialog_Loading.create(context);
        // The dialog is shown before setCancelable(false), and back presses cannot dismiss it, so
        // it stays up until the handler, offline branch or LoadSongs dismisses it.
        pDialog.show();
        pDialog.setCancelable(false);

        // Both values are read before the network handler or LoadSongs needs them to build keys
        // such as languageID + "_" + selectedSeason.
        languageID = Utilities.loadData(context, "lang_id");
        selectedSeason = Utilities.loadData(context, "season_select");

        // Picks a random background image numbered 1 to 8 inclusive.
        BG(1, 8); // bg range

        if (new Utilities(context).isConnectingToInternet()) {
            // isNetworkAvailable reports back through this handler; message.what of 1 leads to the
            // version check, and any other value dismisses the dialog and shows msg_timeout.
            Utilities.isNetworkAvailable(new Handler() {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case 1:
                            // Compares the newest known version with the one saved after the last
                            // successful download for this pair. For example, with lang_id "1" and
                            // season "3" the key is "1_3_versions_songs_old"; if it holds "6" and
                            // versions_songs_new is "7", LoadSongs runs, and after it succeeds the
                            // key holds "7" so later visits skip the download.
                            if (!Utilities.loadData(context, "versions_songs_new").equalsIgnoreCase(Utilities.loadData(context, languageID + "_" + selectedSeason + "_versions_songs_old"))) {
                                new LoadSongs().execute();
                            } else {
                                pDialog.dismiss();
                                init();
                            }
                            break;

                        default:
                            // Any exception from dismissing the dialog or reading resources here
                            // is swallowed.
                            try {
                                pDialog.dismiss();
                                Utilities.Toast(context, getResources().getString(R.string.msg_timeout));
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            }, 10000);
        } else {
            pDialog.dismiss();
            // Offline, the stored list is used only when a version has been recorded for this
            // language and season, which onPostExecute does only after a successful download.
            if (!Utilities.loadData(context, languageID + "_" + selectedSeason + "_versions_songs_old").equalsIgnoreCase("")) {
                init();
            } else {
                Utilities.Toast(context, getResources().getString(R.string.msg_internet));
            }
        }


        // CLICK
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Spinner spinner_navigation = (Spinner) findViewById(R.id.spinner1);
        // The icons argument is not passed on; MyAdapter reads arr_activities and arr_icons from
        // the activity at draw time.
        MyAdapter spinAdapter = new MyAdapter(context, R.layout.spinner_menu, arr_activities, arr_icons);
        spinner_navigation.setAdapter(spinAdapter);
        spinner_navigation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 falls to the default case and opens nothing, yet the trackEvent call
                // after the switch still runs for it. Each other case calls finish() before
                // startActivity so this screen is removed from the back stack.
                switch (position) {
                    case 1:
                        finish();
                        startActivity(new Intent(getApplicationContext(), FragmentActivity_BM.class));
                        break;
                    case 2:
                        finish();
                        // In the trimmed three-item menu, position 2 is the last entry, so it
                        // opens ActivityFollowUs; in the full menu it opens the artists screen.
                        // Positions 3 to 5 exist only in the full menu.
                        if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
                            startActivity(new Intent(context, ActivityFollowUs.class));
                        } else {
                            startActivity(new Intent(context, FragmentActivityArtists.class));
                        }
                        break;
                    case 3:
                        finish();
                        startActivity(new Intent(context, ActivityGallery.class));
                        break;
                    case 4:
                        finish();
                        startActivity(new Intent(context, FragmentActivity_Schedule.class));
                        break;
                    case 5:
                        finish();
                        Intent intent = new Intent(context, ActivityFollowUs.class);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
                MyApplication.getInstance().trackEvent("Menu", "Navigation", "Navigation menu from Songs");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // cat_songs is reset to "all" when KEY_TYPE is empty, and to "ARTISTS_SONGS" otherwise.
        if (Utilities.loadData(context, "KEY_TYPE").equalsIgnoreCase("")) {
            Utilities.saveData(context, "cat_songs", "all");
        } else {
            Utilities.saveData(context, "cat_songs", "ARTISTS_SONGS");
        }


        // init runs here whatever the version check does, so any list already stored shows at
        // once; the handler or LoadSongs calls init again when a fresh list is ready.
        init();
    }

    /**
     * Method to initialize views
     */
    private void init() {
        // Any exception, such as a missing view or an empty stored list, is swallowed, leaving the
        // screen without a refreshed list.
        try {
            // getViews must run first: setListeners, the tint below and setListItems all use the
            // fields it assigns.
            getViews();
            setListeners();

            // Selecting the title lets it scroll when its layout uses marquee ellipsizing.
            playingSong.setSelected(true);

            progressBar.getProgressDrawable()
                    .setColorFilter(
                            getResources().getColor(R.color.white),
                            PorterDuff.Mode.SRC_IN);
            // The shared list is replaced on every init; PlayerConstants.SONG_NUMBER is an index
            // into this list, read by updateUI.
            PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getApplicationContext());

            setListItems();
        } catch (Exception e) {
        }
    }

    /**
     * Puts the songs list into the list view and hooks up the search field
     */
    public static void setListItems() {
        // Builds a new adapter over the current SONGS_LIST each call, so a category change made
        // through init shows the list rebuilt by listOfSongs.
        customAdapter = new MyCustomAdapter(context, R.layout.custom_list, PlayerConstants.SONGS_LIST);
        mediaListView.setAdapter(customAdapter);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the adapter with the full text; the cross button is
                // visible only while the field holds text.
                customAdapter.getFilter().filter(s.toString());
                if (et_search.getText().length() == 0) {
                    context.findViewById(R.id.btn_cross).setVisibility(View.INVISIBLE);
                } else {
                    context.findViewById(R.id.btn_cross).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        context.findViewById(R.id.btn_cross).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which clears the filter and hides the
                // cross button.
                et_search.setText("");
            }
        });
    }

    /**
     * Method to associate views to variables
     */
    private void getViews() {
        playingSong = (TextView) findViewById(R.id.textNowPlaying);

        btnPlayer = (Button) findViewById(R.id.btnMusicPlayer);
        mediaListView = (ListView) findViewById(R.id.listViewMusic);
        mediaLayout = (LinearLayout) findViewById(R.id.linearLayoutMusicList);
        btnPause = (Button) findViewById(R.id.btnPause);
        btnPlay = (Button) findViewById(R.id.btnPlay);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnStop = (Button) findViewById(R.id.btnStop);
        textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
        textDuration = (TextView) findViewById(R.id.textDuration);
        iv_thumb = (ImageView) findViewById(R.id.iv_thumb);

        btnNext = (Button) findViewById(R.id.btnNext);
        btnPrevious = (Button) findViewById(R.id.btnPrevious);

        pb = (ProgressBar) findViewById(R.id.progressBar2);
    }

    /**
     * Attaches the listeners of the song list and the player controls
     */
    private void setListeners() {
        // Tapping a row makes that song current and starts playback through SongService.
        mediaListView
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            PlayerConstants.SONG_PAUSED = false;
                            // The tapped position becomes SONG_NUMBER, the index updateUI and the
                            // services' shared state use in SONGS_LIST.
                            PlayerConstants.SONG_NUMBER = position;

                            // The PL and DL services are stopped first so only SongService plays;
                            // a failure to stop either is swallowed.
                            if (UtilFunctionsPL.isServiceRunning(
                                    SongServicePL.class.getName(),
                                    getApplicationContext())) {
                                try {
                                    Intent i = new Intent(
                                            getApplicationContext(),
                                            SongServicePL.class);
                                    stopService(i);
                                } catch (Exception e) {
                                }
                            }
                            if (UtilFunctionsDL.isServiceRunning(
                                    SongServiceDL.class.getName(),
                                    getApplicationContext())) {
                                try {
                                    Intent i = new Intent(
                                            getApplicationContext(),
                                            SongServiceDL.class);
                                    stopService(i);
                                } catch (Exception e) {
                                }
                            }

                            // If SongService is not running it is started; otherwise an empty
                            // message goes to PlayerConstants.SONG_CHANGE_HANDLER to report the
                            // new SONG_NUMBER, and a null handler or other failure is swallowed.
                            if (!UtilFunctions.isServiceRunning(
                                    SongService.class.getName(),
                                    getApplicationContext())) {
                                Intent i = new Intent(getApplicationContext(),
                                        SongService.class);
                                startService(i);
                            } else {
                                try {
                                    PlayerConstants.SONG_CHANGE_HANDLER
                                            .sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                                                    .obtainMessage());
                                } catch (Exception e) {
                                }
                            }

                            // SONG_PAUSED was set to false above, so changeButton shows the pause
                            // button and hides play.
                            updateUI();
                            changeButton();
                        } catch (Exception e) {
                        }
                    }
                });

        btnPlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivitySongs.this, Equilizer.class);
                startActivity(intent);
            }
        });

        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transport buttons delegate to Controls with the application context, which
                // outlives this activity.
                Controls.playControl(getApplicationContext());
            }
        });

        btnPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Controls.pauseControl(getApplicationContext());
            }
        });

        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Controls.nextControl(getApplicationContext());
            }
        });

        btnPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Controls.previousControl(getApplicationContext());
            }
        });

        btnStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is cleared and the adapter notified before the service stops, so the
                // list no longer marks any song; the bar is then hidden.
                currSongName = "";
                customAdapter.notifyDataSetChanged();
                Intent stopIntent = new Intent(getApplicationContext(), SongService.class);
                stopService(stopIntent);
                linearLayoutPlayingSong.setVisibility(View.GONE);
            }
        });

        iv_thumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The thumbnail opens the full player screen after logging the tap.
                    MyApplication.getInstance().trackEvent("Button", "Click", "PLayer maximize");
                    Intent intent = new Intent(ActivitySongs.this, ActivityPlayer.class);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pDialog is always non-null here because onCreate created it; this closes it when the
        // user returns while it is still showing.
        if (pDialog.isShowing())
            pDialog.dismiss();

        // The playing name is cleared here and set again by updateUI only if SongService is
        // running.
        currSongName = "";
        // These views are looked up again on each resume, so the progress handler below writes
        // into the current layout's views.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
        textDuration = (TextView) findViewById(R.id.textDuration);
        iv_thumb = (ImageView) findViewById(R.id.iv_thumb);
        playingSong = (TextView) findViewById(R.id.textNowPlaying);

        try {
            boolean isServiceRunning = UtilFunctions.isServiceRunning(
                    SongService.class.getName(), getApplicationContext());
            // The now-playing bar is shown only while SongService runs; otherwise it is hidden.
            if (isServiceRunning) {
                updateUI();
            } else {
                linearLayoutPlayingSong.setVisibility(View.GONE);
            }
            changeButton();

            // Receives an Integer[] in msg.obj: entries 0 and 1 are times formatted by
            // UtilFunctions.getDuration for the two labels, and entry 2 is the progress value. A
            // first time that formats as "00:00" calls showProg, and any other calls hideProg.
            PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Integer[] time = (Integer[]) msg.obj;
                    textBufferDuration.setText(UtilFunctions.getDuration(time[0]));
                    textDuration.setText(UtilFunctions.getDuration(time[1]));
                    progressBar.setProgress(time[2]);
                    if (UtilFunctions.getDuration(time[0]).equals("00:00"))
                        showProg();
                    else
                        hideProg();
                }
            };

        } catch (Exception e) {
        }

        // Each tab listener follows the same steps: clear the search, store its "cat_songs" value
        // as spelled here, colour itself red and the other seven white, then call init to rebuild
        // the list. setOnClickListener replaces the previous listener, so attaching them on every
        // resume does not stack them.
        findViewById(R.id.txt_cat_1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "Song cat: ALL");
                // The search is cleared before init so the rebuilt list starts unfiltered.
                et_search.setText("");
                Utilities.saveData(context, "cat_songs", "all");
                ((TextView) findViewById(R.id.txt_cat_1)).setTextColor(getResources().getColor(R.color.text_red));
                ((TextView) findViewById(R.id.txt_cat_2)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_3)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_4)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_5)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_6)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_7)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_8)).setTextColor(getResources().getColor(R.color.text_white));
                init();
            }
        });

        // Tab 3 stores "covers".
        findViewById(R.id.txt_cat_3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "Song cat: COVERS");
                et_search.setText("");
                Utilities.saveData(context, "cat_songs", "covers");
                ((TextView) findViewById(R.id.txt_cat_1)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_2)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_3)).setTextColor(getResources().getColor(R.color.text_red));
                ((TextView) findViewById(R.id.txt_cat_4)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_5)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_6)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_7)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_8)).setTextColor(getResources().getColor(R.color.text_white));
                init();
            }
        });

        // Tab 4 stores "big_break".
        findViewById(R.id.txt_cat_4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "Song cat: BIG BREAK");
                et_search.setText("");
                Utilities.saveData(context, "cat_songs", "big_break");
                ((TextView) findViewById(R.id.txt_cat_1)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_2)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_3)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_4)).setTextColor(getResources().getColor(R.color.text_red));
                ((TextView) findViewById(R.id.txt_cat_5)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_6)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_7)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_8)).setTextColor(getResources().getColor(R.color.text_white));
                init();
            }
        });

        // Tab 2 stores "orignals", spelled exactly so.
        findViewById(R.id.txt_cat_2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "Song cat: ORIGNALS");
                et_search.setText("");
                Utilities.saveData(context, "cat_songs", "orignals");
                ((TextView) findViewById(R.id.txt_cat_1)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_2)).setTextColor(getResources().getColor(R.color.text_red));
                ((TextView) findViewById(R.id.txt_cat_3)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_4)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_5)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_6)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_7)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_8)).setTextColor(getResources().getColor(R.color.text_white));
                init();
            }
        });

        // Tab 5 stores "mashups".
        findViewById(R.id.txt_cat_5).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "Song cat: MASHUPS/REMIXES");
                et_search.setText("");
                Utilities.saveData(context, "cat_songs", "mashups");
                ((TextView) findViewById(R.id.txt_cat_1)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_2)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_3)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_4)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_5)).setTextColor(getResources().getColor(R.color.text_red));
                ((TextView) findViewById(R.id.txt_cat_6)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_7)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_8)).setTextColor(getResources().getColor(R.color.text_white));
                init();
            }
        });

        // Tab 8 stores "unplugged".
        findViewById(R.id.txt_cat_8).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "Song cat: UNPLUGGED");
                et_search.setText("");
                Utilities.saveData(context, "cat_songs", "unplugged");
                ((TextView) findViewById(R.id.txt_cat_1)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_2)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_3)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_4)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_5)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_6)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_7)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_8)).setTextColor(getResources().getColor(R.color.text_red));
                init();
            }
        });

        // Tab 6 stores "throwbacks".
        findViewById(R.id.txt_cat_6).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "Song cat: THROW BACKS");
                et_search.setText("");
                Utilities.saveData(context, "cat_songs", "throwbacks");
                ((TextView) findViewById(R.id.txt_cat_1)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_2)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_3)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_4)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_5)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_6)).setTextColor(getResources().getColor(R.color.text_red));
                ((TextView) findViewById(R.id.txt_cat_7)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_8)).setTextColor(getResources().getColor(R.color.text_white));
                init();
            }
        });

        // Tab 7 stores "christmas".
        findViewById(R.id.txt_cat_7).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "Song cat: CHRISTMAS");
                et_search.setText("");
                Utilities.saveData(context, "cat_songs", "christmas");
                ((TextView) findViewById(R.id.txt_cat_1)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_2)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_3)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_4)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_5)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_6)).setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.txt_cat_7)).setTextColor(getResources().getColor(R.color.text_red));
                ((TextView) findViewById(R.id.txt_cat_8)).setTextColor(getResources().getColor(R.color.text_white));
                init();
            }
        });


    }

    /**
     * Method which updates the UI according to the song information
     */
    public static void updateUI() {
        // Reads SONGS_LIST at SONG_NUMBER; a null list, an index out of range or unbound static
        // views throw here, and the exception is swallowed, leaving the bar unchanged.
        try {
            MediaItem song = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER);

            playingSong.setText(song.getName() + " - " + song.getArtist());
            // Picasso loads the song's thumbnail URL into the bar's image.
            Picasso.with(context).load(song.getThumb()).into(iv_thumb);

            linearLayoutPlayingSong.setVisibility(View.VISIBLE);

            // currSongName is set only when an adapter exists, so before setListItems has run the
            // list is not redrawn.
            if (customAdapter != null) {
                currSongName = song.getName();
                customAdapter.notifyDataSetChanged();
            }
            // Logs the selection with the stored language, season and song name.
            MyApplication.getInstance().trackEvent("Songs", "Select", "Language : " + Utilities.loadData(context, "language") + " Season " + Utilities.loadData(context, "season_select") + " Song: " + song.getName());
        } catch (Exception e) {
        }
    }

    /**
     * Method which checks the player state
     * and changes play and pause button accordingly
     */
    public static void changeButton() {
        Log.d("TAG", "PAUSE " + btnPause);
        Log.d("TAG", "PLAY " + btnPlay);
        Log.d("TAG", "SONG  " + PlayerConstants.SONG_PAUSED);
        // btnPlay is set by the same getViews call as btnPause, so checking one guards both.
        if (btnPause != null) {
            if (PlayerConstants.SONG_PAUSED) {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            } else {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method to Change UI
     */
    public static void changeUI() {
        // Refreshes the title and thumbnail first, then the play or pause button.
        updateUI();
        changeButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with RESULT_OK clears the search and shows a short "all" toast.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            et_search.setText("");
            Toast.makeText(context, "all", Toast.LENGTH_SHORT).show();
        }
        // Request code 97, with any result, clears the search and highlights tab 5 while whitening
        // tabs 1 to 4, 6 and 7; txt_cat_8 keeps its colour, and neither "cat_songs" nor the list
        // is changed.
        if (requestCode == 97) {
            et_search.setText("");
            Toast.makeText(context, "mashups", Toast.LENGTH_SHORT).show();
            ((TextView) findViewById(R.id.txt_cat_1)).setTextColor(getResources().getColor(R.color.text_white));
            ((TextView) findViewById(R.id.txt_cat_2)).setTextColor(getResources().getColor(R.color.text_white));
            ((TextView) findViewById(R.id.txt_cat_3)).setTextColor(getResources().getColor(R.color.text_white));
            ((TextView) findViewById(R.id.txt_cat_4)).setTextColor(getResources().getColor(R.color.text_white));
            ((TextView) findViewById(R.id.txt_cat_5)).setTextColor(getResources().getColor(R.color.text_red));
            ((TextView) findViewById(R.id.txt_cat_6)).setTextColor(getResources().getColor(R.color.text_white));
            ((TextView) findViewById(R.id.txt_cat_7)).setTextColor(getResources().getColor(R.color.text_white));
        }
        // Request code 7 with RESULT_OK only shows a toast.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            Toast.makeText(context, "mashups", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Spinner adapter for the navigation menu; both views are inflated fresh from spinner_menu
     * each time, without reusing the convert view.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context ctx, int txtViewResourceId, String[] objects, int[] icons) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, android.view.View cnvtView, ViewGroup prnt) {

            // Dropdown rows take their title and icon from the activity's arrays at the same
            // position, so both arrays must be at least as long as the item list.
            View v = getLayoutInflater().inflate(R.layout.spinner_menu, prnt, false);

            TextView item_title = (TextView) v.findViewById(R.id.title_menu);
            item_title.setText(arr_activities[position]);

            ImageView iconImg = (ImageView) v.findViewById(R.id.iv_menu_icon);
            iconImg.setImageResource(arr_icons[position]);

            ImageView iv_arrow = (ImageView) v.findViewById(R.id.iv_arrow);

            // The first entry is the current screen, so its dropdown row shows no title, icon or
            // arrow.
            if (position == 0) {
                item_title.setVisibility(View.GONE);
                iconImg.setVisibility(View.GONE);
                iv_arrow.setVisibility(View.GONE);
            }

            return v;
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * The closed spinner always shows the layout's default title, replaced with a localised
         * one when lang_id is "2", "5" or "3"; the position argument is not used.
         */
        public View getCustomView(final int position, View cnvtView, ViewGroup prnt) {
            View v = getLayoutInflater().inflate(R.layout.spinner_menu, prnt, false);

            if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
                TextView item_title = (TextView) v.findViewById(R.id.title_menu);
                item_title.setText("Page d'accueil");
            } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
                TextView item_title = (TextView) v.findViewById(R.id.title_menu);
                item_title.setText("\u12e8\u134a\u1275 \u1308\u1345");
            } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
                TextView item_title = (TextView) v.findViewById(R.id.title_menu);
                item_title.setText("Início");
            }
            ImageView ivArr = (ImageView) v.findViewById(R.id.iv_arrow);
            // The arrow is hidden on the closed view and on the blanked first dropdown row.
            ivArr.setVisibility(View.GONE);

            return v;
        }
    }  // class ends

    /**
     * Fetches the song list for the current language, season and country, saves it, and on success
     * records the version and calls init.
     */
    class LoadSongs extends AsyncTask<String, String, Boolean> {
        JSONParser jParser = new JSONParser();
        JSONArray data = null;
        boolean res = false;
        JSONObject json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog before making http request
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("lang_id", languageID));
            params.add(new BasicNameValuePair("season", selectedSeason));
            // The country code is sent in upper case, matching the value logged below.
            params.add(new BasicNameValuePair("country", Constants.countryCode.toUpperCase()));

            Log.d("URL", "songs : " + Constants.songs_url);
            Log.d("URL", "params  : " + languageID + ", " + selectedSeason + ", " + Constants.countryCode.toUpperCase());
            // POSTs lang_id, season and country to Constants.songs_url and keeps the parsed reply
            // in json, which onPostExecute also reads for its "msg" field.
            json = jParser.makeHttpRequest(Constants.songs_url, "POST", params);

            Log.d("TAG", json.toString());
            try {
                // res is set only once every array is parsed and saved. If a JSONException is
                // thrown partway through, the task returns false and the arrays saved by an
                // earlier run stay in storage.
                data = json.getJSONArray("data");
                // Every array is resized to the new response length before the loop, replacing the
                // outer fields on this background thread.
                code = new String[data.length()];
                name = new String[data.length()];
                artist = new String[data.length()];
                duration = new String[data.length()];
                thumb = new String[data.length()];
                bg = new String[data.length()];
                audio = new String[data.length()];
                video = new String[data.length()];
                download = new String[data.length()];
                lyrics = new String[data.length()];
                share_msg = new String[data.length()];
                song_category = new String[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    JSONObject songJson = data.getJSONObject(i);
                    code[i] = songJson.getString("id");
                    name[i] = songJson.getString("song_name");
                    artist[i] = songJson.getString("song_artist");
                    duration[i] = songJson.getString("song_duration");
                    thumb[i] = songJson.getString("song_thumbnail");
                    bg[i] = songJson.getString("song_bg");

                    // The audio URL comes from "mp3" when that value contains "http"; otherwise it
                    // comes from "song_url_audio".
                    audio[i] = songJson.getString("mp3");
                    if (songJson.getString("mp3").contains("http"))
                        audio[i] = songJson.getString("mp3");
                    else
                        audio[i] = songJson.getString("song_url_audio");
                    Log.d("TMP", code[i] + " - " + audio[i]);

                    video[i] = songJson.getString("song_url_video");
                    download[i] = songJson.getString("song_url_download");
                    lyrics[i] = songJson.getString("song_url_lyrics");
                    share_msg[i] = songJson.getString("share_msg");
                    song_category[i] = songJson.getString("category");
                }

                // Storage keys use an "_s" before the season, unlike the version key. With lang_id
                // "1" and season "3", codes are saved under "1_s3_song_code" and names under
                // "1_s3_song_name".
                utils.saveArray(context, code, languageID + "_s" + selectedSeason + "_song_code");
                utils.saveArray(context, name, languageID + "_s" + selectedSeason + "_song_name");
                utils.saveArray(context, artist, languageID + "_s" + selectedSeason + "_song_artist");
                utils.saveArray(context, duration, languageID + "_s" + selectedSeason + "_song_duration");
                utils.saveArray(context, thumb, languageID + "_s" + selectedSeason + "_song_thumb");
                utils.saveArray(context, bg, languageID + "_s" + selectedSeason + "_song_bg");
                utils.saveArray(context, audio, languageID + "_s" + selectedSeason + "_song_audio");
                utils.saveArray(context, video, languageID + "_s" + selectedSeason + "_song_video");
                utils.saveArray(context, download, languageID + "_s" + selectedSeason + "_song_download");
                utils.saveArray(context, lyrics, languageID + "_s" + selectedSeason + "_song_lyrics");
                utils.saveArray(context, share_msg, languageID + "_s" + selectedSeason + "_share_msg");
                utils.saveArray(context, song_category, languageID + "_s" + selectedSeason + "_song_category");
                res = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Only a successful parse records versions_songs_new as this pair's old version,
                // so a failed download is retried on the next visit.
                Utilities.saveData(context, languageID + "_" + selectedSeason + "_versions_songs_old", Utilities.loadData(context, "versions_songs_new"));

                pDialog.dismiss();
                init();
            } else {
                pDialog.dismiss();
                try {
                    // On failure the server's "msg" text is shown; a null reply or a missing field
                    // makes the call throw, and the exception is swallowed.
                    Utilities.Toast(context, json.getString("msg"));
                } catch (Exception e) {
                }
            }
        }
    }  // Async Task

    /**
     * Nulls the outer song arrays except song_category and clears the background image.
     */
    private void clear() {
        code = null;
        name = null;
        artist = null;
        duration = null;
        thumb = null;
        bg = null;
        audio = null;
        video = null;
        download = null;
        lyrics = null;
        share_msg = null;

        iv_bg.setImageDrawable(null);
    }

    public void BG(int min, int max) {
        // nextInt(max + 1 - min) gives 0 to max - min, so adding min gives min to max inclusive;
        // for BG(1, 8), nextInt(8) yields 0 to 7 and the result is 1 to 8.
        int bg = new Random().nextInt((max + 1) - min) + min;
        Utilities.Log(bg + "");
        // The picked number is appended to Constants.url_bg with ".jpg"; for 5 the URL ends in
        // "5.jpg".
        Picasso.with(context).load(Constants.url_bg + bg + ".jpg").into(iv_bg);
    }

    /**
     * Called from PROGRESSBAR_HANDLER when the first time is not "00:00"; its body is empty.
     */
    public static void hideProg() {
    }

    /**
     * Called from PROGRESSBAR_HANDLER when the first time formats as "00:00"; its body is empty.
     */
    public static void showProg() {
    }

}  // class
