/*
 * Lists the downloaded songs, plays a chosen one through SongServiceDL, drives a small now-playing
 * bar with play, pause, next, previous and stop, and removes a download after the user confirms.
 * init loads PlayerConstantsDL.SONGS_LIST and builds the adapter. A tap stores the index in
 * PlayerConstantsDL.SONG_NUMBER, then starts the service or signals it. onResume installs the
 * handler that feeds the progress bar. Views, the adapter and currSongDL are static, so the static
 * updateUI, changeButton and changeUI can refresh this screen from elsewhere once onCreateView has
 * filled them.
 */
package com.sydenex.cokestudiopk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.sydenex.cokestudiopk.db_helper.Class_Downloads_Item;
import com.sydenex.cokestudiopk.song_helper.adapter.MyCustomAdapterDL;
import com.sydenex.cokestudiopk.song_helper.controls.ControlsDL;
import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.song_helper.service.SongServiceDL;
import com.sydenex.cokestudiopk.song_helper.service.SongServicePL;
import com.sydenex.cokestudiopk.song_helper.util.MediaItemDL;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstantsDL;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstantsPL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctions;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsDL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsPL;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class Fragment_DL extends Fragment {
    String LOG_CLASS = "ActivityPL";
    View rootView;
    ProgressDialog pDialog = null;

    /**
     * Set in onCreateView and shared by the static methods, which use it for Picasso, the adapter
     * and the delete dialog.
     */
    static Context context;

    /**
     * Stays null until setListItems has run; updateUI checks for null before touching it.
     */
    public static MyCustomAdapterDL customAdapter;

    static TextView playingSong;
    public static ListView mediaListView;
    LinearLayout mediaLayout;
    public static LinearLayout linearLayoutPlayingSong;
    static Button btnPause, btnPlay, btnNext, btnPrevious;
    ProgressBar progressBar;
    Button btnStop;
    TextView textBufferDuration, textDuration;

    Context _context = getActivity();
    Utilities utils = new Utilities(_context);
    /**
     * Starts as "NULL", is emptied on stop and on resume, and is set to the playing item's name in
     * updateUI; each change is followed by notifyDataSetChanged so the list can redraw.
     */
    public static String currSongDL = "NULL";
    static ImageView iv_thumb, iv_bg;
    public static ProgressBar pb;
    public static EditText et_search;

    // Constructor

    public Fragment_DL() {

    }

    /**
     * Any exception here is swallowed, and the root view is still returned even if only part of it
     * was wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_bm_dl, container, false);
        try {
            context = getActivity();
            et_search=(EditText)rootView.findViewById(R.id.et_search);
            // Keeps the keyboard from opening for the search box when the screen appears.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Utilities.saveData(context, "season_select","Season -1");
            linearLayoutPlayingSong = (LinearLayout) rootView.findViewById(R.id.linearLayoutPlayingSong);
            // The playing bar stays hidden until updateUI shows it for a known song.
            linearLayoutPlayingSong.setVisibility(View.GONE);
            iv_bg = (ImageView) rootView.findViewById(R.id.iv_bg);
            iv_bg.setImageDrawable(null);
            init();
            // Asks for a random background numbered from 1 to 24 inclusive.
            BG(1, 24);
        } catch (Exception ex) {
        }
        return rootView;
    }



    /**
     * getViews must run first, because setListeners and the lines after it use the fields it
     * fills; if any step throws, the remaining steps are skipped without notice.
     */
    public void init() {
        // get all data into songsList
        try {
            getViews();
            setListeners();
            // Selecting the title lets a marquee-ellipsized TextView scroll its text.
            playingSong.setSelected(true);
            // SRC_IN tints the progress drawable white while keeping its shape.
            progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            // The list is rebuilt on every init; its indices are the positions that the click,
            // long-click and delete code use.
            PlayerConstantsDL.SONGS_LIST = UtilFunctionsDL.listOfSongs(getActivity());
            setListItems();
            // Attaches the adapter that setListItems has just created.
            try {
                if (customAdapter != null) {
                    mediaListView.setAdapter(customAdapter);
                }
            } catch (Exception ex) {
            }

        } catch (Exception e) {
        }
    }

    /**
     * The search watcher reads customAdapter each time it fires, so it always filters whichever
     * adapter is current.
     */
    public void setListItems() {
        mediaListView.setAdapter(customAdapter);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // When user changed the Text
                customAdapter.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // The adapter's OK callback opens the same confirmation dialog as a long press.
        customAdapter = new MyCustomAdapterDL(
                context, R.layout.custom_list, PlayerConstantsDL.SONGS_LIST, new MyCustomAdapterDL.ListAdapterListener() {
            @Override
            public void onClickAtOKButton(int position) {

                deleteSongFile(position );
            }
        });
    }

    private void getViews() {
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
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                try {
                    // The flag and index are set before the service is started or signalled, so it
                    // sees the chosen song.
                    PlayerConstantsDL.SONG_PAUSED = false;
                    PlayerConstantsDL.SONG_NUMBER = position;
                    // The general and playlist services are stopped first, so that only the
                    // download service keeps playing.
                    if (UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                        Intent intent = new Intent(getActivity(), SongService.class);
                        getActivity().stopService(intent);
                    }
                    if (UtilFunctionsPL.isServiceRunning(SongServicePL.class.getName(), getActivity())) {
                        try {
                            Intent intent = new Intent(getActivity(), SongServicePL.class);
                            getActivity().stopService(intent);
                        } catch (Exception e) {
                        }
                    }
                    // If the service is not running, starting it is enough; otherwise an empty
                    // message on SONG_CHANGE_HANDLER signals that SONG_NUMBER has changed.
                    boolean isServiceRunning = UtilFunctionsDL.isServiceRunning(SongServiceDL.class.getName(), getActivity());
                    try {
                        if (!isServiceRunning) {
                            Intent intent = new Intent(getActivity(), SongServiceDL.class);
                            getActivity().startService(intent);
                        } else {
                            PlayerConstantsDL.SONG_CHANGE_HANDLER.sendMessage(PlayerConstantsDL.SONG_CHANGE_HANDLER.obtainMessage());
                        }
                    } catch (Exception ex) {
                    }
                    // SONG_PAUSED was just cleared, so changeButton shows Pause and hides Play.
                    updateUI();
                    changeButton();
                } catch (Exception e) {
                }
            }
        });

        // Returning true consumes the long press, so no normal click follows it.
        mediaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteSongFile(position );
                return true;
            }
        });


        // The buttons swap at once, without waiting for the service to report its state.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ControlsDL.playControl(getActivity());
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);

            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ControlsDL.pauseControl(getActivity());
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ControlsDL.nextControl(getActivity());
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ControlsDL.previousControl(getActivity());
            }
        });
        // Clearing the title also means deleteSongFile no longer finds a playing match, so any
        // song can then be removed.
        btnStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currSongDL = "";
                playingSong.setText("");
                customAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), SongServiceDL.class);
                getActivity().stopService(intent);
                linearLayoutPlayingSong.setVisibility(View.GONE);
            }
        });
        // Logs an analytics event, then opens the full player screen.
        iv_thumb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button", "Click", "PLayer maximize");
                    Intent pl = new Intent(getActivity(), ActivityPlayerDL.class);
                    startActivity(pl);
                } catch (Exception e) {
                }
            }

        });

    }



    /**
     * The item is captured before the dialog opens, so OK still uses it later. The dialog cannot
     * be cancelled, so only Cancel or OK close it. An out-of-range position throws, which is
     * swallowed, and no dialog appears.
     */
    public void deleteSongFile(final int position) {
        try {
            final MediaItemDL mdl = PlayerConstantsDL.SONGS_LIST.get(position);
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialog);
            TextView msg = (TextView) dialog.findViewById(R.id.tv_exit_msg);
            msg.setText(getResources().getString(R.string.song_remove));
            Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            Button ok = (Button) dialog.findViewById(R.id.btn_ok);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Class_DatabaseHandler_Downloads db = new Class_DatabaseHandler_Downloads(context);
                    // Each database row becomes "name - artist", the same format updateUI writes
                    // into playingSong. values[position] relies on the database order matching
                    // SONGS_LIST. Example: if index 2 is playing as "A - B", values[2] equals the
                    // title and the delete is refused.
                    ArrayList<Class_Downloads_Item> songs = db.Get_Songs();

                    String[] values = new String[songs.size()];
                    for (int i = 0; i < songs.size(); i++) {
                        values[i] = songs.get(i).getSongName() + " - " + songs.get(i).getSongArtist();
                    }

                    // The song currently shown as playing cannot be removed
                    String nowPlaying = Fragment_DL.playingSong.getText().toString();
                    if (!values[position].equals(nowPlaying)) {

                        // The database row is found by the code from SONGS_LIST, and
                        // open_downloads_tab is set before the host activity restarts, so the
                        // restarted screen reloads the list.
                        db.Delete_Song(getSongCode(position));
                        Constants.open_downloads_tab = 1;
                        dialog.dismiss();
                        Utilities.Toast(context, "Song removed from downloads");
                        Intent intent = new Intent(getActivity(), FragmentActivity_BM.class);
                        startActivity(intent);
                        getActivity().finish();
                        // A transition of 0, 0 makes the restart happen without animation.
                        getActivity().overridePendingTransition(0, 0);
                        // The file lives in the hidden folder "." + Constants.folderName as name +
                        // ".mp3". It uses the captured item, so it still works after finish(); the
                        // result of delete is ignored.
                        File SdCardpath = Environment
                                .getExternalStorageDirectory();
                        File hideFolder = new File(SdCardpath, "." + Constants.folderName);
                        File file = new File(hideFolder, mdl.getName() + ".mp3");
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {
                        dialog.dismiss();
                        Utilities.Toast(context, "Song cannot be deleted while playing!");
                    }
                }
            });
            dialog.show();
        } catch (Exception ex) {
        }
    }
    /**
     * Maps a list position to the song code that Delete_Song expects.
     */
    private String getSongCode(int pos) {
        return PlayerConstantsDL.SONGS_LIST.get(pos).getCode();
    }
    @Override
    public void onResume() {
        // Resets currSongDL, stores "dl" as the current section, and shows the bar only while the
        // download service is running.
        super.onResume();
        try {
            currSongDL = "";
            Utilities.saveData(context, "season_select", "Season -1");
            Utilities.saveData(getActivity(), "current", "dl");

            if (UtilFunctionsDL.isServiceRunning(SongServiceDL.class.getName(), getActivity())) {
                updateUI();
            } else {
                linearLayoutPlayingSong.setVisibility(View.GONE);
            }
            changeButton();

            // A new handler replaces the old one on every resume, so progress updates reach this
            // instance's views. The no-argument Handler binds to the current thread's looper,
            // which here is the main thread.
            PlayerConstantsDL.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // msg.obj must be an Integer[] of at least three values: [0] for
                    // textBufferDuration, [1] for textDuration and [2] for the progress value.
                    Integer[] durationValues = (Integer[]) msg.obj;
                    textBufferDuration.setText(UtilFunctionsDL.getDuration(durationValues[0]));
                    textDuration.setText(UtilFunctionsDL.getDuration(durationValues[1]));
                    progressBar.setProgress(durationValues[2]);
                }
            };
        } catch (Exception e) {
        }
    }

    /**
     * Reads SONGS_LIST at SONG_NUMBER, shows "name - artist" and the thumbnail, then reveals the
     * bar. Failures such as unset views or a bad index are swallowed.
     */
    public static void updateUI() {
        try {
            final MediaItemDL mdl = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER);
            playingSong.setText(mdl.getName() + " - " + mdl.getArtist());

            Picasso.with(context).load(mdl.getThumb()).into(iv_thumb);
            linearLayoutPlayingSong.setVisibility(View.VISIBLE);

            if (customAdapter != null) {
                // currSongDL is updated only when an adapter exists, and the list redraws right
                // after.
                currSongDL = mdl.getName();
                customAdapter.notifyDataSetChanged();
                mediaListView.setAdapter(customAdapter);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing until getViews has found btnPause. It picks the visible button from
     * PlayerConstantsDL.SONG_PAUSED: paused shows Play, playing shows Pause.
     */
    public static void changeButton() {
        Log.d("TAG","PAUSE " +btnPause);
        Log.d("TAG","PLAY " +btnPlay);
        Log.d("TAG","SONG  "+ PlayerConstantsPL.SONG_PAUSED);
        if(btnPause!=null)
        {
            if (PlayerConstantsDL.SONG_PAUSED) {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);

            } else {
                btnPause.setVisibility(View.VISIBLE);
                 btnPlay.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Lets outside callers refresh the title, thumbnail and buttons in one call.
     */
    public static void changeUI() {
        updateUI();
        changeButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clear();
    }

    /**
     * Destroying the fragment also finishes its host activity and drops the background drawable.
     */
    private void clear() {
        getActivity().finish();
        iv_bg.setImageDrawable(null);

    }
    public static void showProg() {
    }

    public static void hideProg() {
    }

    /**
     * nextInt(max + 1 - min) + min gives min through max inclusive; for 1 and 24, nextInt(24)
     * returns 0 to 23, which becomes 1 to 24, and loads Constants.url_bg + n + ".jpg".
     */
    public void BG(int min, int max){
        int imageNo = new Random().nextInt((max + 1) - min) + min;
       Picasso.with(context).load(Constants.url_bg+imageNo+".jpg").into(iv_bg);
    }
}
