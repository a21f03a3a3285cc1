/*
 * Runs the full-screen now-playing view for the song selected in PlayerConstants.SONGS_LIST at
 * PlayerConstants.SONG_NUMBER, with playback itself left to SongService and Controls. updateUI
 * copies that song's fields into static strings, which share, songDownload, add_to_playlist, addPL
 * and the listeners then read. Progress arrives as Integer[] messages on the Handler that init
 * stores in PlayerConstants.PROGRESSBAR_HANDLER. Static views and static methods (changeUI,
 * changeButton, play_pause) let other code refresh the screen, but they work only after onCreate
 * has run getViews, updateUI and setListeners in that order and set context. Star ratings are
 * saved per song code through Utilities.saveData and read back in onCreate.
 */
package com.sydenex.cokestudiopk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenex.cokestudiopk.analytics.MyApplication;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Downloads;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.db_helper.Class_Downloads_Item;
import com.sydenex.cokestudiopk.db_helper.Class_Playlist_Item;
import com.sydenex.cokestudiopk.song_helper.controls.Controls;
import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstants;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctions;
import com.sydenex.cokestudiopk.support.Class_Dialog_Loading;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.JSONParser;
import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all song state and most views are static, so only one player screen can be live at a
 * time; a new instance overwrites what the previous one set.
 */
public class ActivityPlayer extends Activity {
    /**
     * Set to true by playVideo just before audio is paused and the video screen opens; nothing in
     * this class sets it back to false.
     */
    public static boolean vid_isPlaying;
    /**
     * Built in onCreate from the current context; dialog_start and dialog_stop show and dismiss
     * it, and swallow any exception, for example the NullPointerException raised when they run
     * before any onCreate.
     */
    public static ProgressDialog pDialog;
    TextView textBufferDuration, textDuration;
    /**
     * Static so changeButton can swap them from a static call; changeButton keeps exactly one of
     * the two visible.
     */
    static Button btn_pause, btn_play;
    Button btn_prev, btn_next;
    /**
     * Static because the static updateUI hides or shows it depending on the song's download value
     * and the network state.
     */
    static Button btn_download;
    Button btnAddPL, btn_song_menu;
    Button btn_video;
    Button btn_share;
    Button btn_footer_player;
    /**
     * Filled by updateUI with the current song's name and artist; getViews marks both selected so
     * long text can scroll as a marquee.
     */
    static TextView tv_playing, tv_artist;
    /**
     * Checked before download and share; addPL also reads the user id, name and email from it.
     */
    public static SessionManager session;
    /**
     * Copies of the current song's fields, refreshed by updateUI each time it runs; share rewrites
     * share_msg in place, so its placeholders are gone after the first share until updateUI
     * reloads it.
     */
    public static String code, name, artist, duration, thumb, bg, audio, video,
            download, lyrics, share_msg;
    static ImageView iv_bg;
    static ImageView iv_bg_dark;
    /**
     * The most recently created instance; static methods use it for toasts, dialogs, database
     * handlers and image loading, so it must be set before they run.
     */
    static ActivityPlayer context;
    /**
     * Progress and maximum use the media player's position units, because the handler sets max
     * from SongService.mp.getDuration().
     */
    SeekBar sb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception in the try block is swallowed, so a failure in init leaves the screen
        // without listeners but still shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_new);
        // init runs before context is reassigned, so the updateUI call inside it reads the context
        // field as it was left by an earlier instance.
        try {
            init();
            context = this;
            // The loading dialog and the session are built after context is set because both take
            // it as their argument.
            pDialog = Class_Dialog_Loading.create(context);
            pDialog.setCancelable(false);
            session = new SessionManager(context);
        } catch (Exception e) {
        }
        // restore the saved rating of this song
        if (Utilities.loadData(context, code).equals("1")) {
            ((ImageView) findViewById(R.id.btn_star_1))
                    .setBackgroundResource(R.drawable.star_red);
            ((ImageView) findViewById(R.id.btn_star_2))
                    .setBackgroundResource(R.drawable.star_white);
            ((ImageView) findViewById(R.id.btn_star_3))
                    .setBackgroundResource(R.drawable.star_white);
            ((ImageView) findViewById(R.id.btn_star_4))
                    .setBackgroundResource(R.drawable.star_white);
            ((ImageView) findViewById(R.id.btn_star_5))
                    .setBackgroundResource(R.drawable.star_white);
        } else {
            // Each branch reads the stored rating again and paints stars 1 to n red and the rest
            // white, matching what the star click listeners draw when they save n.
            if (Utilities.loadData(context, code).equals("2")) {
                ((ImageView) findViewById(R.id.btn_star_1))
                        .setBackgroundResource(R.drawable.star_red);
                ((ImageView) findViewById(R.id.btn_star_2))
                        .setBackgroundResource(R.drawable.star_red);
                ((ImageView) findViewById(R.id.btn_star_3))
                        .setBackgroundResource(R.drawable.star_white);
                ((ImageView) findViewById(R.id.btn_star_4))
                        .setBackgroundResource(R.drawable.star_white);
                ((ImageView) findViewById(R.id.btn_star_5))
                        .setBackgroundResource(R.drawable.star_white);
            } else {
                if (Utilities.loadData(context, code).equals("3")) {
                    ((ImageView) findViewById(R.id.btn_star_1))
                            .setBackgroundResource(R.drawable.star_red);
                    ((ImageView) findViewById(R.id.btn_star_2))
                            .setBackgroundResource(R.drawable.star_red);
                    ((ImageView) findViewById(R.id.btn_star_3))
                            .setBackgroundResource(R.drawable.star_red);
                    ((ImageView) findViewById(R.id.btn_star_4))
                            .setBackgroundResource(R.drawable.star_white);
                    ((ImageView) findViewById(R.id.btn_star_5))
                            .setBackgroundResource(R.drawable.star_white);
                } else {
                    if (Utilities.loadData(context, code).equals("4")) {
                        ((ImageView) findViewById(R.id.btn_star_1))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_2))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_3))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_4))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_5))
                                .setBackgroundResource(R.drawable.star_white);
                    } else {
                        // A stored value other than the strings "1" to "5", such as nothing saved
                        // yet for this code, leaves the stars as the layout draws them.
                        if (Utilities.loadData(context, code).equals("5")) {
                            ((ImageView) findViewById(R.id.btn_star_1))
                                    .setBackgroundResource(R.drawable.star_red);
                            ((ImageView) findViewById(R.id.btn_star_2))
                                    .setBackgroundResource(R.drawable.star_red);
                            ((ImageView) findViewById(R.id.btn_star_3))
                                    .setBackgroundResource(R.drawable.star_red);
                            ((ImageView) findViewById(R.id.btn_star_4))
                                    .setBackgroundResource(R.drawable.star_red);
                            ((ImageView) findViewById(R.id.btn_star_5))
                                    .setBackgroundResource(R.drawable.star_red);
                        }
                    }
                }
            }
        }
    }

    /**
     * Static so code without a reference to the activity can show the shared loading dialog.
     */
    public static void dialog_start() {
        try {
            pDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the same shared dialog; calling it when the dialog is not showing or not yet built
     * is absorbed by the catch.
     */
    public static void dialog_stop() {
        try {
            pDialog.dismiss();
        } catch (Exception e) {
        }

    }

    /**
     * The order matters: getViews must fill the view fields before updateUI writes into them and
     * before setListeners attaches to them. An exception at any step skips every later one,
     * including the progress handler.
     */
    private void init() {
        try {
            // initialize all objects
            getViews();
            // update ui like song title etc..
            updateUI();
            // set listeners
            setListeners();

            // SRC_IN keeps the drawable's alpha and replaces its colour, so the whole progress
            // track is drawn white.
            sb.getProgressDrawable().setColorFilter(
                    getResources().getColor(R.color.white),
                    PorterDuff.Mode.SRC_IN);
            // to update the seek bar progress
            PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // msg.obj must be an Integer[] whose first slot is the elapsed position and
                    // whose second is the value shown as the total. For example, {30000, 180000}
                    // shows the formatted time of each and, while playing, sets progress to 30000.
                    Integer[] time = (Integer[]) msg.obj;
                    textBufferDuration.setText(UtilFunctions
                            .getDuration(time[0]));
                    textDuration.setText(UtilFunctions.getDuration(time[1]));

                    // Progress moves only while playing, so a paused song keeps its bar where it
                    // stopped; max is reset on every message so a new track's length is picked up
                    // without extra calls.
                    if (SongService.mp.isPlaying()) {
                        sb.setProgress(time[0]);
                        sb.setMax(SongService.mp.getDuration());
                    }
                }
            };

        } catch (Exception e) {
        }
    }

    /**
     * Attaches every control on the screen; the song menu repeats the playlist, video, download
     * and share actions inside a dialog, each reading the same static song fields.
     */
    private void setListeners() {
        // moving to previous song
        btn_prev.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button", "Click",
                            "Previous song");
                    // Controls decides the previous track; the screen is refreshed later through
                    // changeUI or onResume, not here.
                    Controls.previousControl(getApplicationContext());
                } catch (Exception e) {
                }
            }
        });

        // pausing song
        btn_pause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button", "Click",
                        "Pause song");
                Controls.pauseControl(getApplicationContext());
                // The seek bar is disabled while paused so touches cannot move it; seekChange
                // would also ignore them because the player is not playing.
                sb.setEnabled(false);
            }
        });

        // playing song
        btn_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button", "Click",
                        "Play song");
                Controls.playControl(getApplicationContext());
                // Re-enables seeking, mirroring the pause listener above.
                sb.setEnabled(true);
            }
        });

        // moving to next song
        btn_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button", "Click",
                            "Next song");
                    Controls.nextControl(getApplicationContext());
                } catch (Exception e) {
                }
            }
        });

        // Downloading needs a logged-in session; otherwise a login dialog points to ActivityLogin.
        // If the target file already exists, the user confirms an overwrite before a new download
        // starts.
        btn_download.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {

                    try {
                        MyApplication.getInstance().trackEvent("Button",
                                "Click", "Download song");

                        // The folder is the external storage root plus a dot-prefixed folderName,
                        // the same place songDownload asks DownloadManager to write, so this
                        // existence check looks at the file a download would produce.
                        File LoadPath = new File(
                                Environment.getExternalStorageDirectory(), "."
                                + Constants.folderName);
                        // The file is named only by the song's name, so two songs with the same
                        // name map to one file.
                        final File file = new File(LoadPath, name + ".mp3");

                        if (file.exists()) {
                            final Dialog dialog = new Dialog(context,
                                    android.R.style.Theme_Holo_Dialog);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.custom_dialog);
                            TextView tv_msg = ((TextView) dialog
                                    .findViewById(R.id.tv_exit_msg));
                            tv_msg.setText("Song already downloaded! Do you want to overwrite?");
                            Button btn_cancel = (Button) dialog
                                    .findViewById(R.id.btn_cancel);
                            Button btn_ok = (Button) dialog
                                    .findViewById(R.id.btn_ok);

                            btn_cancel.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            btn_ok.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // The existing file is deleted before the new download is
                                    // queued for the same path.
                                    file.delete();
                                    dialog.dismiss();
                                    // The URL comes from the static download field, so it is the
                                    // song shown at the time of the tap.
                                    songDownload(download);
                                    Utilities.Log(download);
                                }
                            });
                            dialog.show();
                        } else {
                            songDownload(download);
                        }

                    } catch (Exception e) {
                    }

                } else {
                    Utilities.loginDialog(context,
                            "You must be logged in!", ActivityLogin.class);
                }
            }
        });

        // Returning true consumes the long press, so the label toast appears without also starting
        // a download; the share, video and playlist long presses follow the same pattern.
        btn_download.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(context, "Download song", Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
        });

        btn_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button", "Click",
                            "Share song");
                    // share checks the login itself, so this listener only logs the event and
                    // forwards to it.
                    share();
                } catch (Exception e) {
                }
            }
        });

        btn_share.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(context, "Share song", Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
        });

        btn_video.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button", "Click",
                        "Song video");
                // playVideo pauses the audio before opening the video screen.
                playVideo();
            }
        });

        btn_video.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(context, "Song video", Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
        });

        btn_footer_player.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button", "Click",
                        "Minimize player");
                // clear finishes the activity, and the transition set right after supplies its
                // exit animation.
                clear();
                overridePendingTransition(R.anim.push_down_out,
                        R.anim.push_down_out);
            }
        });

        btnAddPL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes the static code, which add_to_playlist compares against the saved
                // playlist before adding.
                add_to_playlist(code);
            }
        });

        btnAddPL.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(context, "Add to playlist", Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
        });

        // Builds a bottom-left pop-up menu with the same song actions as the toolbar; every item
        // dismisses the menu before or after acting.
        btn_song_menu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    MyApplication.getInstance().trackEvent("Button", "Click",
                            "Song menu");
                    final Dialog dialog = new Dialog(context,
                            android.R.style.Theme_Holo_Dialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    // A transparent window background lets the song_menu layout supply the whole
                    // visible shape.
                    dialog.getWindow()
                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Both gravity flags are combined with a bitwise OR into one value placing the
                    // window at the bottom-left corner.
                    dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM
                            | Gravity.LEFT;
                    dialog.setContentView(R.layout.song_menu);
                    Button btn_add_playlist = (Button) dialog
                            .findViewById(R.id.btn_add_playlist);
                    Button btn_video = (Button) dialog
                            .findViewById(R.id.btn_video);
                    Button btn_lyrics = (Button) dialog
                            .findViewById(R.id.btn_lyrics);
                    // line2 is the divider drawn beside the download entry and is hidden or shown
                    // with it.
                    View line2 = (View) dialog.findViewById(R.id.line2);
                    final Button btn_download = (Button) dialog
                            .findViewById(R.id.btn_download);
                    Button btn_share = (Button) dialog
                            .findViewById(R.id.btn_share);

                    btn_add_playlist.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            add_to_playlist(code);
                            dialog.dismiss();
                        }
                    });

                    btn_video.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            playVideo();
                        }
                    });

                    btn_lyrics.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(context,
                                    ActivityLyrics.class);
                            intent.putExtra("KEY_SONG_NAME", name);
                            intent.putExtra("KEY_SONG_LYRICS", lyrics);
                            context.startActivity(intent);
                        }
                    });

                    // String.valueOf turns a null download into the four-letter "null", so a
                    // missing link also falls under the 10-character limit and hides the entry.
                    if (String.valueOf(download).length() < 10) {
                        btn_download.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                    } else {
                        btn_download.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                    }

                    // Offline, only the download entry is hidden; line2 keeps the visibility
                    // chosen just above.
                    if (!new Utilities(context).isConnectingToInternet()) {
                        btn_download.setVisibility(View.GONE);
                    }

                    // Same flow as the toolbar download button, but the menu is dismissed first.
                    btn_download.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            if (session.isLoggedIn()) {
                                try {

                                    File LoadPath = new File(
                                            Environment
                                                    .getExternalStorageDirectory(),
                                            "." + Constants.folderName);
                                    final File file = new File(LoadPath, name
                                            + ".mp3");

                                    if (file.exists()) {
                                        // This confirmation dialog shadows the menu's dialog
                                        // variable, so the cancel and ok listeners below dismiss
                                        // the confirmation, not the menu.
                                        final Dialog dialog = new Dialog(
                                                context,
                                                android.R.style.Theme_Holo_Dialog);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setCancelable(false);
                                        dialog.setContentView(R.layout.custom_dialog);
                                        TextView tv_msg = ((TextView) dialog
                                                .findViewById(R.id.tv_exit_msg));
                                        tv_msg.setText("Song already downloaded! Do you want to overwrite?");
                                        Button btn_cancel = (Button) dialog
                                                .findViewById(R.id.btn_cancel);
                                        Button btn_ok = (Button) dialog
                                                .findViewById(R.id.btn_ok);

                                        btn_cancel
                                                .setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View view) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        btn_ok.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                file.delete();
                                                dialog.dismiss();
                                                songDownload(download);
                                                Utilities.Log(download);
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        songDownload(download);
                                    }

                                } catch (Exception e) {
                                }

                            } else {
                                Utilities.loginDialog(context,
                                        "You must be logged in!",
                                        ActivityLogin.class);
                            }
                        }
                    });

                    // The menu closes before share runs, so a login prompt or the share chooser is
                    // not drawn under it.
                    btn_share.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            share();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                }
            }
        });

        // Each star listener paints stars 1 to n red and the rest white, then saves n as a string
        // keyed by the song code; onCreate reads that key to redraw the rating.
        findViewById(R.id.btn_star_1).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((ImageView) findViewById(R.id.btn_star_1))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_2))
                                .setBackgroundResource(R.drawable.star_white);
                        ((ImageView) findViewById(R.id.btn_star_3))
                                .setBackgroundResource(R.drawable.star_white);
                        ((ImageView) findViewById(R.id.btn_star_4))
                                .setBackgroundResource(R.drawable.star_white);
                        ((ImageView) findViewById(R.id.btn_star_5))
                                .setBackgroundResource(R.drawable.star_white);
                        // The key is the current static code, so changing songs within one screen
                        // saves later ratings under the new song's code.
                        Utilities.saveData(ActivityPlayer.this, code, "1");
                    }
                });

        findViewById(R.id.btn_star_2).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((ImageView) findViewById(R.id.btn_star_1))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_2))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_3))
                                .setBackgroundResource(R.drawable.star_white);
                        ((ImageView) findViewById(R.id.btn_star_4))
                                .setBackgroundResource(R.drawable.star_white);
                        ((ImageView) findViewById(R.id.btn_star_5))
                                .setBackgroundResource(R.drawable.star_white);
                        Utilities.saveData(ActivityPlayer.this, code, "2");
                    }
                });

        findViewById(R.id.btn_star_3).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((ImageView) findViewById(R.id.btn_star_1))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_2))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_3))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_4))
                                .setBackgroundResource(R.drawable.star_white);
                        ((ImageView) findViewById(R.id.btn_star_5))
                                .setBackgroundResource(R.drawable.star_white);
                        Utilities.saveData(ActivityPlayer.this, code, "3");
                    }
                });

        findViewById(R.id.btn_star_4).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((ImageView) findViewById(R.id.btn_star_1))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_2))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_3))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_4))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_5))
                                .setBackgroundResource(R.drawable.star_white);
                        Utilities.saveData(ActivityPlayer.this, code, "4");
                    }
                });

        findViewById(R.id.btn_star_5).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((ImageView) findViewById(R.id.btn_star_1))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_2))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_3))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_4))
                                .setBackgroundResource(R.drawable.star_red);
                        ((ImageView) findViewById(R.id.btn_star_5))
                                .setBackgroundResource(R.drawable.star_red);
                        Utilities.saveData(ActivityPlayer.this, code, "5");
                    }
                });

    }

    /**
     * Fills the share template's placeholders with the current song's fields and hands the text to
     * the system chooser; users who are not logged in get the login dialog instead.
     */
    private void share() {
        if (session.isLoggedIn()) {
            try {
                // Each replace writes back to the static field, so the template is consumed: a
                // second share of the same song finds no placeholders left and sends the same
                // text.
                share_msg = share_msg.replace("{artist_name}", artist);
                share_msg = share_msg.replace("{song_title}", name);
                share_msg = share_msg.replace("{app_url}",
                        "http://share.example/app");
                share_msg = share_msg.replace("{app_name}",
                        "Coke Studio Africa");
                // String.replace throws NullPointerException when the replacement is null, so a
                // song without video or download falls to the catch and nothing is shared.
                share_msg = share_msg.replace("{video}", video);
                share_msg = share_msg.replace("{mp3}", download);
                share_msg = share_msg
                        .replace(
                                "{audio}",
                                "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/"
                                        + audio.split("/")[4]);

                // ACTION_SEND with text/plain lets any app that accepts plain text appear in the
                // chooser.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, share_msg);
                startActivity(Intent.createChooser(intent,
                        "Share Coke Studio Africa Song"));
            } catch (Exception e) {
            }
        } else {
            Utilities.loginDialog(context, "You must be logged in!",
                    ActivityLogin.class);
        }
    }

    /**
     * Audio is paused before the video screen starts so both do not play at once; the flag is set
     * first so it is already true when the video activity opens.
     */
    private void playVideo() {
        try {
            vid_isPlaying = true;
            Controls.pauseControl(getApplicationContext());
            Intent intent = new Intent(context, ActivityVideoPlayer.class);
            intent.putExtra("key_video", video);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Queues the file with the system DownloadManager, which keeps working after this screen
     * closes, then records the song in the downloads database if its code is not there yet.
     */
    private void songDownload(String url) {
        MyApplication.getInstance().trackScreenView("Downloads");
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Log.d("TAG", "song download url " + url);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        // Wi-Fi and mobile data are allowed but roaming is not, so on a roaming connection the
        // download waits in the queue.
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("Downloading " + name)
                .setDescription("Coke Studio")
                .setDestinationInExternalPublicDir(
                        "/." + Constants.folderName, name + ".mp3");

        // The returned download id is not kept, so this screen neither tracks nor cancels the
        // transfer.
        downloadManager.enqueue(request);

        Class_DatabaseHandler_Downloads db = new Class_DatabaseHandler_Downloads(
                context);
        // Every stored download is loaded only to collect song codes for the duplicate check
        // below.
        ArrayList<Class_Downloads_Item> downloads = db.Get_Songs();
        String[] songCodes = new String[downloads.size()];
        for (int i = 0; i < downloads.size(); i++) {
            songCodes[i] = downloads.get(i).getSongCode();
        }
        boolean isAvailable = false;

        if (songCodes.length > 0) {
            for (int i = 0; i < songCodes.length; i++) {
                // The comparison ignores case, so codes that differ only in letter case count as
                // the same song and no second row is added.
                if (songCodes[i].equalsIgnoreCase(code)) {
                    isAvailable = true;
                    break;
                }
            }
        }
        if (!isAvailable) {
            Class_DatabaseHandler_Downloads db_downloads = new Class_DatabaseHandler_Downloads(
                    context);
            // The download row is built from the playlist item type with all of the song's static
            // fields, share_msg as it stands now included.
            db_downloads.Add_Song(new Class_Playlist_Item(code, name, artist,
                    duration, thumb, bg, audio, video, download, lyrics,
                    share_msg));
            db_downloads.close();

            Utilities.Toast(context, "Song Added in download list");
        }

    }

    /**
     * The code argument is only used for the duplicate lookup; the stored item takes its fields,
     * code included, from the static song fields, which match at both call sites because both pass
     * code.
     */
    private static void add_to_playlist(String code) {
        Class_DatabaseHandler_Playlist db = new Class_DatabaseHandler_Playlist(
                context);
        ArrayList<Class_Playlist_Item> playlist = db.Get_Songs();
        String[] songCodes = new String[playlist.size()];
        for (int i = 0; i < playlist.size(); i++) {
            songCodes[i] = playlist.get(i).getSongCode();
        }
        boolean isAvailable = false;

        if (songCodes.length > 0) {
            for (int i = 0; i < songCodes.length; i++) {
                // Same case-insensitive match as songDownload, so a song already in the playlist
                // only triggers the already-added toast.
                if (songCodes[i].equalsIgnoreCase(code)) {
                    isAvailable = true;
                    break;
                }
            }
        }
        if (isAvailable) {
            Utilities
                    .Toast(context,
                            context.getResources().getString(
                                    R.string.playlist_already_added));
        } else {
            db.Add_Song(new Class_Playlist_Item(ActivityPlayer.code, name,
                    artist, duration, thumb, bg, audio, video, download,
                    lyrics, share_msg));
            Utilities.Toast(context,
                    context.getResources()
                            .getString(R.string.playlist_added));
            db.close();
            Log.d("BG", ActivityPlayer.bg);

            ArrayList<String> options = new ArrayList<>();
            options.add(ActivityPlayer.name);
            options.add(ActivityPlayer.artist);
        }
    }

    /**
     * Static entry point for refreshing this screen after the track changes; it uses the static
     * views, so an instance must have run getViews first.
     */
    public static void changeUI() {
        updateUI();
        changeButton();
    }

    /**
     * Binds every view field from the audio_player_new layout set in onCreate, so it must run
     * after setContentView.
     */
    private void getViews() {
        btn_prev = (Button) findViewById(R.id.btnBack);
        btn_pause = (Button) findViewById(R.id.btnPause);
        btn_next = (Button) findViewById(R.id.btnNext);
        btn_play = (Button) findViewById(R.id.btnPlay);
        btn_video = (Button) findViewById(R.id.btn_video);
        btn_song_menu = (Button) findViewById(R.id.btn_song_menu);
        btn_download = (Button) findViewById(R.id.btn_download);
        btn_share = (Button) findViewById(R.id.btn_share);
        btn_footer_player = (Button) findViewById(R.id.btn_footer_player);
        tv_playing = (TextView) findViewById(R.id.textNowPlaying);
        tv_artist = (TextView) findViewById(R.id.textAlbumArtist);
        sb = (SeekBar) findViewById(R.id.progressBar); // Progress Bar/seek bar
        textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
        textDuration = (TextView) findViewById(R.id.textDuration);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_bg_dark = (ImageView) findViewById(R.id.iv_bg_dark);
        btnAddPL = (Button) findViewById(R.id.btnAddPL);

        // A TextView marquee scrolls only while the view is selected, so both titles are marked
        // selected here.
        tv_playing.setSelected(true);
        tv_artist.setSelected(true);

        // The listener runs before the SeekBar handles the same event itself, so seekChange reads
        // the progress left by the previous event; returning false lets the SeekBar still move its
        // thumb.
        sb.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    seekChange(v);
                } catch (Exception e) {
                }
                return false;
            }
        });
    }

    /**
     * Sets the bar from the player's current position and, while playing, posts itself again one
     * second later on the shared progress handler; once the player stops playing the loop ends.
     */
    public void startPlayProgressUpdater() {

        try {
            sb.setProgress(SongService.mp.getCurrentPosition());

            if (SongService.mp.isPlaying()) {
                Runnable updater = new Runnable() {
                    public void run() {
                        startPlayProgressUpdater();
                    }
                };

                PlayerConstants.PROGRESSBAR_HANDLER.postDelayed(updater,
                        1000);
            } else {
                // When the player is found not playing, it is paused and the bar reset to 0,
                // ending the repeating updates.
                SongService.mp.pause();
                sb.setProgress(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Seeks only while playing, so touches on a paused song change nothing; the local sb shadows
     * the field with the view that received the touch.
     */
    private void seekChange(View v) {
        try {
            if (SongService.mp.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                SongService.mp.seekTo(sb.getProgress());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Song details are reloaded only if SongService is running, while the play and pause buttons
     * are always reset from the shared paused flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UtilFunctions.isServiceRunning(SongService.class.getName(),
                getApplicationContext())) {
            updateUI();
        }

        changeButton();
    }

    /**
     * Uses PlayerConstants.SONG_PAUSED, while play_pause uses SongService.isPaused; both flags
     * drive the dark overlay, and the most recent call wins.
     */
    public static void changeButton() {
        if (PlayerConstants.SONG_PAUSED) {
            btn_pause.setVisibility(View.GONE);
            btn_play.setVisibility(View.VISIBLE);

            iv_bg_dark.setVisibility(View.VISIBLE);

        } else {

            btn_pause.setVisibility(View.VISIBLE);

            btn_play.setVisibility(View.GONE);

            iv_bg_dark.setVisibility(View.GONE);

        }

    }

    /**
     * Copies every field of the song at SONG_NUMBER into the static fields, shows name and artist,
     * loads the background image into iv_bg, sets the overlay and decides the download button. An
     * index out of range or a null view is caught and only printed, leaving earlier assignments in
     * place.
     */
    private static void updateUI() {
        try {

            // for updating the ui by song details
            code = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getCode();
            name = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getName();
            artist = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getArtist();
            duration = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getDuration();
            thumb = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getThumb();
            bg = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getBG();
            audio = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getAudio();
            video = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getVideo();
            download = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getDownload();
            lyrics = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getLyrics();
            share_msg = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER).getShareMsg();
            Log.d("TAG", "updateUI" + download);

            Log.d("TAG",
                    PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER)
                            .getBG());

            tv_playing.setText(name);
            tv_artist.setText(artist);
            // The background loads asynchronously into iv_bg; after clear has nulled iv_bg this
            // call fails and is caught by the catch below.
            Picasso.with(context)
                    .load(PlayerConstants.SONGS_LIST
                            .get(PlayerConstants.SONG_NUMBER).getBG())
                    .into(iv_bg);

            // The dark overlay follows the service's own paused flag.
            play_pause(SongService.isPaused);

            // Same rule as the song menu: a download value under 10 characters, "null" included,
            // hides the button.
            if (String.valueOf(download).length() < 10) {
                btn_download.setVisibility(View.GONE);
            } else {
                btn_download.setVisibility(View.VISIBLE);
            }

            // Without a network connection the button is hidden even when a link exists.
            if (!new Utilities(context).isConnectingToInternet()) {
                btn_download.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Nulls the shared background view before finishing; onBackPressed, onDestroy and the footer
     * button all call it.
     */
    public void clear() {
        iv_bg = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clear();
    }

    /**
     * Shows the dark overlay while paused and hides it while playing; each branch catches the
     * NullPointerException raised when no screen has set iv_bg_dark.
     */
    public static void play_pause(boolean paused) {

        if (paused) {
            try {
                iv_bg_dark.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        if (!paused) {
            try {
                iv_bg_dark.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Posts the current song's static fields and the session's user details as form pairs to an
     * endpoint, reads status and message from the JSON reply and shows the message as a toast.
     */
    static class addPL extends AsyncTask<String, String, String> {
        JSONParser jsonParser = new JSONParser();
        String status, msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Every value comes from static fields, so the task sends whatever song is current
            // when doInBackground runs, not when the task was created.
            List<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("method", "addSong"));
            data.add(new BasicNameValuePair("user_id", session.getUserID()));
            data.add(new BasicNameValuePair("user_name", session
                    .getUserName()));
            data.add(new BasicNameValuePair("user_email", session
                    .getUserEmail()));
            data.add(new BasicNameValuePair("song_code", code));
            data.add(new BasicNameValuePair("song_name", name));
            data.add(new BasicNameValuePair("song_artist", artist));
            data.add(new BasicNameValuePair("song_duration", duration));
            data.add(new BasicNameValuePair("song_thumb", thumb));
            data.add(new BasicNameValuePair("song_bg", bg));
            data.add(new BasicNameValuePair("song_audio", audio));
            data.add(new BasicNameValuePair("song_video", video));
            data.add(new BasicNameValuePair("song_download", download));
            data.add(new BasicNameValuePair("song_lyrics", lyrics));
            data.add(new BasicNameValuePair("song_share_msg", share_msg));

            Log.d("ASSS", "haha " + data);

            // The request blocks, which is acceptable here because doInBackground runs off the
            // main thread.
            JSONObject json = jsonParser.makeHttpRequest(
                    "http://api.example/index.php", "POST", data);
            Log.d("ASSS", "haha " + json);
            // status is read before message, so a reply without status also leaves msg unread; a
            // JSONException is only printed, and msg stays null for a new task.
            try {
                status = json.getString("status");
                msg = json.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the message is passed on; the parsed status is stored on the task but not used
            // further.
            return msg;
        }

        @Override
        protected void onPostExecute(String message) {
            // String.valueOf keeps the log call working when the message is null, writing "null"
            // instead.
            Log.d("LOG", String.valueOf(message));
            Utilities.Toast(context, message);
        }

    }

}
