/*
 * Runs the full-screen player for the current song of a shared song list, which other classes
 * reach through static fields. onCreate calls init, and init calls getViews, updateUI and
 * setListeners in that order. updateUI copies the song at PlayerConstantsPL.SONG_NUMBER from
 * SONGS_LIST into the static fields code, name, audio, download and the rest, so every button
 * handler reads the song that was current at the last refresh. Playback itself goes through
 * ControlsPL and SongServicePL.mp. The activity mirrors the song's progress, paused state and
 * per-song star rating, and it queues downloads and playlist entries in local databases.
 */
package com.sydenex.cokestudiopk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.sydenex.cokestudiopk.song_helper.controls.ControlsPL;
import com.sydenex.cokestudiopk.song_helper.service.SongServicePL;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstantsPL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsPL;
import com.sydenex.cokestudiopk.support.Class_Dialog_Loading;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ActivityPlayerPL extends Activity {
    /**
     * Instance view references, filled by getViews. The handlers in setListeners assume these are
     * non-null.
     */
    Button btn_prev, btn_next, btn_download, btn_share, btn_song_menu, btn_video,
            btn_footer_player;
    /**
     * Static so that the static changeButton can toggle them without an instance. Exactly one of
     * the two is visible at a time.
     */
    static Button btnPause, btn_play;
    TextView textDuration, textBufferDuration;
    SeekBar sb;
    /**
     * Static so that the static updateUI and play_pause can reach the title, artist and artwork
     * views. iv_bg_dark is a dimming overlay that is shown while playback is paused.
     */
    static TextView tv_playing, tv_artist;
    static ImageView iv_bg, iv_bg_dark;
    /**
     * The running instance, set in onCreate. The static methods use it for view lookups, Picasso,
     * toasts and database helpers.
     */
    static ActivityPlayerPL context;
    Button btnAddPL;
    /**
     * Set to true by playVideo before the video screen opens. This class never clears it.
     */
    public static boolean vid_isPlaying = false;
    /**
     * Fields of the current song, copied from SONGS_LIST by updateUI. They are shared by the
     * share, download, playlist and lyrics actions. share_msg is a template whose placeholders
     * share() replaces in place.
     */
    public static String code, name, artist, duration, thumb, bg, audio, download, video, lyrics, share_msg;
    /**
     * Shared loading dialog, created in onCreate and shown or hidden through the static
     * dialog_start and dialog_stop.
     */
    public static ProgressDialog pDialog;

    /**
     * Builds the player: it wires views and state first, then restores the star rating saved for
     * the current song code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_new);
        try {
            // context must be set before init, because updateUI inside init uses it for Picasso
            // and findViewById.
            ActivityPlayerPL.context = ActivityPlayerPL.this;
            init();
            // Any exception from init or the dialog setup is swallowed, so the activity still
            // opens with whatever views were wired before the failure.
            pDialog = Class_Dialog_Loading.create(context);
            pDialog.setCancelable(false);

        } catch (Exception e) {
        }
        // Restores the saved rating. A stored "n" paints the first n stars red and the rest white,
        // so "3" gives red, red, red, white, white. Any other value, including nothing saved,
        // leaves the layout's default stars.
        if (Utilities.loadData(context, code).equals("1")) {
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_white);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_white);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);

        } else if (Utilities.loadData(context, code).equals("2")) {

            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_white);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);
        } else if (Utilities.loadData(context, code).equals("3")) {

            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);

        } else if (Utilities.loadData(context, code).equals("4")) {

            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);
        } else if (Utilities.loadData(context, code).equals("5")) {

            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_red);
            ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_red);

        }
    }


    /**
     * Shows the shared loading dialog. If pDialog has not been created yet, the exception is
     * swallowed and nothing is shown.
     */
    public static void dialog_start() {
        try {
            pDialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * Hides the shared loading dialog. Failures such as a missing dialog are ignored in the same
     * way as in dialog_start.
     */
    public static void dialog_stop() {
        try {
            pDialog.dismiss();
        } catch (Exception e) {
        }
    }


    /**
     * Order matters: getViews must fill the fields before updateUI writes to them and before
     * setListeners attaches handlers. Any failure stops the remaining steps silently.
     */
    private void init() {
        try {
            getViews();
            updateUI();
            setListeners();
            // Tints the seek bar's progress drawable with the white color resource.
            sb.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

            // Replaces the shared progress handler with one bound to this activity's views. Any
            // message already queued on the old handler still goes to the old one.
            PlayerConstantsPL.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // msg.obj must be an Integer array of at least two elements. Element 0 is
                    // shown as the elapsed text and used as the bar position, and element 1 is
                    // shown only as the total-time text.
                    Integer[] durations = (Integer[]) msg.obj;
                    textBufferDuration.setText(UtilFunctionsPL.getDuration(durations[0]));
                    textDuration.setText(UtilFunctionsPL.getDuration(durations[1]));

                    // The bar is moved only while the player reports playing, so a paused song
                    // keeps its last bar position while the text labels still update. The bar
                    // maximum is taken from the player's duration, not from element 1.
                    if (SongServicePL.mp.isPlaying()) {
                        sb.setProgress(durations[0]);
                        sb.setMax(SongServicePL.mp.getDuration());
                    }
                }

            };
        } catch (Exception e) {
        }
    }


    /**
     * Attaches click and long-click handlers to the transport, download, share, video, minimize
     * and menu buttons and to the five rating stars. Every handler reads the static song fields,
     * so it acts on the song loaded by the most recent updateUI.
     */
    private void setListeners() {

        // Previous and next are wrapped in try blocks so a failure in ControlsPL or in analytics
        // does not crash the click.
        btn_prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button",
                            "Click", "Previous song");
                    ControlsPL.previousControl(getApplicationContext());
                } catch (Exception e) {
                }
            }
        });

        // Pause and play are not wrapped, so an exception from analytics or ControlsPL here
        // propagates.
        btnPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button",
                        "Click", "Pause song");
                ControlsPL.pauseControl(getApplicationContext());
                // Disabling the bar stops touches while paused. seekChange would ignore them
                // anyway, because the player is not playing.
                sb.setEnabled(false);

            }
        });

        btn_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button",
                        "Click", "Play song");
                ControlsPL.playControl(getApplicationContext());
                // Re-enables seeking once playback is asked to resume.
                sb.setEnabled(true);

            }
        });

        btn_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button",
                            "Click", "Next song");
                    ControlsPL.nextControl(getApplicationContext());

                } catch (Exception e) {
                }
            }
        });

        // Checks for an earlier copy under the hidden folder "." + Constants.folderName on
        // external storage. The file name name + ".mp3" matches the destination file_download
        // hands to DownloadManager.
        btn_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button",
                            "Click", "Download song");
                    File rootPath = new File(Environment.getExternalStorageDirectory(), "."
                            + Constants.folderName);
                    // Songs with the same name map to the same file, so a second song sharing a
                    // name is treated as already downloaded.
                    File file = new File(rootPath, name + ".mp3");
                    // If the file exists, a confirm dialog asks before overwriting. Cancel leaves
                    // the file alone; OK deletes it and then queues a new download.
                    if (file.exists()) {
                        final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.custom_dialog);
                        TextView textView = (TextView) dialog.findViewById(R.id.tv_exit_msg);
                        textView.setText("Song already downloaded! Do you want to overwrite?");
                        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
                        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                        btnCancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                            }
                        });
                        btnOk.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                file.delete();
                                dialog.dismiss();
                                file_download(download);
                                Utilities.Log(download);

                            }
                        });
                        dialog.show();
                    } else {
                        // No local copy exists, so the download is queued directly.
                        file_download(download);
                    }

                } catch (Exception e) {
                    // Any exception while checking the file or queueing the download ends in a
                    // toast rather than a crash.
                    Utilities.Toast(context, "Song could not be downloaded");
                }
            }
        });
        // Long press only shows the button's label. Returning true consumes the event, so the
        // click handler does not also run.
        btn_download.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, "Download song", Toast.LENGTH_SHORT).show();

                return true;
            }
        });


        btn_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button",
                            "Click", "Share song");
                    // share() swallows its own errors, so the outer try only guards the analytics
                    // call.
                    share();
                } catch (Exception e) {
                }
            }
        });
        btn_share.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, "Share song", Toast.LENGTH_SHORT).show();

                return true;
            }
        });


        // Long press on the video button shows a label toast; a normal click pauses audio and
        // opens the video player.
        btn_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button",
                        "Click", "Song video");
                playVideo();
            }
        });
        btn_video.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, "Song video", Toast.LENGTH_SHORT).show();

                return true;
            }
        });

        // Minimizes by finishing the activity through clear(). The same exit animation is passed
        // for both arguments.
        btn_footer_player.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button",
                        "Click", "Minimize player");
                ActivityPlayerPL.this.clear();
                overridePendingTransition(R.anim.push_down_out, R.anim.push_down_out);
            }
        });

        // Opens a bottom-left popup menu with actions for the current song. Each item dismisses
        // the menu before it does its work.
        btn_song_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button",
                            "Click", "Song menu");
                    // The menu is cancelable, unlike the overwrite confirm, so tapping outside or
                    // pressing back closes it.
                    final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    // The background is transparent, so only the menu layout itself is drawn.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Gravity is set on the window attributes before setContentView.
                    dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.LEFT;
                    dialog.setContentView(R.layout.song_menu);


                    // Adds the current song code to the playlist database. Duplicates are detected
                    // in add_to_playlist and reported with a toast.
                    Button btnAdd_playlist = (Button) dialog.findViewById(R.id.btn_add_playlist);
                    btnAdd_playlist.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            add_to_playlist(code);
                            dialog.dismiss();

                        }
                    });

                    // This local btn_video shadows the field of the same name; it opens the same
                    // video flow as the main video button.
                    Button btn_video = (Button) dialog.findViewById(R.id.btn_video);
                    btn_video.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            playVideo();
                        }
                    });

                    // Passes the song's name and lyrics to the lyrics screen as extras.
                    Button btn_lyrics = (Button) dialog.findViewById(R.id.btn_lyrics);
                    btn_lyrics.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Start lyrics activity
                            Intent i = new Intent(context, ActivityLyrics.class);
                            i.putExtra("KEY_SONG_NAME", name);
                            i.putExtra("KEY_SONG_LYRICS", lyrics);
                            context.startActivity(i);
                        }
                    });

                    View line2 = dialog.findViewById(R.id.line2);
                    Button btn_download = (Button) dialog.findViewById(R.id.btn_download);

                    // A download link shorter than 10 characters counts as missing. String.valueOf
                    // turns null into "null", which has 4 characters, so a null link hides the
                    // item and its divider line too.
                    if (String.valueOf(download).length() < 10) {
                        btn_download.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                    } else {
                        btn_download.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                    }
                    // With no connection the download item is hidden as well, but its divider line
                    // keeps the visibility chosen above.
                    Utilities util = new Utilities(context);
                    if (util.isConnectingToInternet()) {

                    } else {
                        btn_download.setVisibility(View.GONE);
                    }


                    // Uses the same exists-then-confirm flow as the main download button, with the
                    // same path, file name and overwrite behavior.
                    btn_download.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            try {
                                File rootPath = new File(
                                        Environment
                                                .getExternalStorageDirectory(),
                                        "." + Constants.folderName);
                                File file = new File(rootPath, name + ".mp3");
                                // The confirm dialog created here is a separate local dialog,
                                // distinct from the menu dialog already dismissed above.
                                if (file.exists()) {
                                    final Dialog dialog = new Dialog(
                                            context,
                                            android.R.style.Theme_Holo_Dialog);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(false);
                                    dialog.setContentView(R.layout.custom_dialog);
                                    TextView textView = (TextView) dialog
                                            .findViewById(R.id.tv_exit_msg);
                                    textView.setText("Song already downloaded! Do you want to overwrite?");
                                    Button btnCancel = (Button) dialog
                                            .findViewById(R.id.btn_cancel);
                                    Button btnOk = (Button) dialog
                                            .findViewById(R.id.btn_ok);
                                    btnCancel
                                            .setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();

                                                }
                                            });
                                    // OK deletes the old file before queueing, so DownloadManager
                                    // writes to a free file name.
                                    btnOk.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            file.delete();
                                            dialog.dismiss();
                                            file_download(download);
                                            Utilities.Log(download);

                                        }
                                    });
                                    dialog.show();
                                } else {
                                    file_download(download);
                                }

                            } catch (Exception e) {
                                Utilities.Toast(context, "Song could not be downloaded");
                            }
                        }
                    });

                    // Share from the menu runs the same share() as the main share button.
                    Button btn_share = (Button) dialog.findViewById(R.id.btn_share);
                    btn_share.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            share();
                        }
                    });
                    dialog.show();

                } catch (Exception e) {
                }
            }
        });

        // Each star click paints stars 1 through n red and the rest white, then saves "n" under
        // the song code. onCreate reads that value back. For example, tapping star 2 stores "2",
        // and the next open shows two red stars.
        findViewById(R.id.btn_star_1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_white);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_white);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);

                // The rating is keyed by the current song code, so ratings for different songs are
                // stored separately.
                Utilities.saveData(ActivityPlayerPL.this, code, "1");

            }
        });

        // Two-star rating: stars 1 and 2 red, 3 to 5 white, with "2" saved.
        findViewById(R.id.btn_star_2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_white);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);

                Utilities.saveData(ActivityPlayerPL.this, code, "2");

            }
        });

        // Three-star rating: stars 1 to 3 red, 4 and 5 white, with "3" saved.
        findViewById(R.id.btn_star_3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);

                Utilities.saveData(ActivityPlayerPL.this, code, "3");
            }
        });

        // Four-star rating: stars 1 to 4 red, star 5 white, with "4" saved.
        findViewById(R.id.btn_star_4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);

                Utilities.saveData(ActivityPlayerPL.this, code, "4");
            }
        });

        // Five-star rating: all stars red, with "5" saved.
        findViewById(R.id.btn_star_5).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_red);
                ((ImageView) ActivityPlayerPL.this.findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_red);

                Utilities.saveData(ActivityPlayerPL.this, code, "5");
            }
        });
    }

    /**
     * Fills the placeholders in the song's share template and sends the text through the system
     * share chooser. Any failure, such as a null field or a short audio URL, is swallowed and
     * nothing is shared.
     */
    private void share() {
        try {
            // The replacements are written back into the static share_msg. A second share of the
            // same song finds no placeholders left and sends the same text; updateUI reloads the
            // template when the song changes.
            share_msg = share_msg.replace("{artist_name}", artist);
            share_msg = share_msg.replace("{song_title}", name);
            // The app URL placeholder is removed, and the app name placeholder gets a fixed name.
            share_msg = share_msg.replace("{app_url}", "");
            share_msg = share_msg.replace("{app_name}", "Coke Studio Africa");
            share_msg = share_msg.replace("{video}", video);
            share_msg = share_msg.replace("{mp3}", download);
            share_msg = share_msg
                    .replace(
                            "{audio}",
                            "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/"
                                    + audio.split("/")[4]);

            // Sends plain text through ACTION_SEND, wrapped in a chooser so the user picks the
            // target app.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, ActivityPlayerPL.share_msg);
            startActivity(Intent.createChooser(intent, "Share Coke Studio Africa Song"));

        } catch (Exception e) {
        }
    }

    /**
     * Pauses the audio player and opens the video screen with the current song's video value under
     * "key_video". The flag is set first so that other code can tell that the pause came from
     * video playback.
     */
    private void playVideo() {
        try {
            vid_isPlaying = true;
            ControlsPL.pauseControl(getApplicationContext());
            Intent intent = new Intent(context, ActivityVideoPlayer.class);
            intent.putExtra("key_video", video);
            startActivity(intent);

        } catch (Exception e) {
        }
    }

    /**
     * Queues the URL with the system DownloadManager, then records the current song in the
     * downloads database if its code is not already there. The record is written as soon as the
     * request is queued, before the transfer finishes or even if it fails.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("static-access")
    private void file_download(String url) {
        MyApplication.getInstance().trackScreenView("Downloads");
        DownloadManager mgr;
        // DOWNLOAD_SERVICE is a static constant reached through the context field, which is why
        // static-access is suppressed.
        mgr = (DownloadManager) getSystemService(context.DOWNLOAD_SERVICE);
        Log.d("TAG", "download url " + audio);
        Log.d("TAG", "download url " + url);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // The download may use Wi-Fi or mobile data, but not roaming. The destination is the
        // hidden folder under the public external root, with the same name + ".mp3" that the
        // exists-check in setListeners looks for.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Downloading " + name).setDescription("Coke Studio")
                .setDestinationInExternalPublicDir("/." + Constants.folderName, name + ".mp3");
        mgr.enqueue(request);
        // local db storage for downloaded songs

        ArrayList<Class_Downloads_Item> DOWNLOADS_SONG_ARRAY = new Class_DatabaseHandler_Downloads(context).Get_Songs();
        // Copies every stored song code into an array, then scans it for the current code.
        String[] downloadArray = new String[DOWNLOADS_SONG_ARRAY.size()];

        for (int p = 0; p < DOWNLOADS_SONG_ARRAY.size(); p++) {
            downloadArray[p] = DOWNLOADS_SONG_ARRAY.get(p).getSongCode();
        }
        boolean DOWNLOADS_ALREADY_ADDED = false;

        // The comparison ignores case, so codes that differ only in letter case count as the same
        // song. On an empty database the loop is skipped and the song is added.
        if (downloadArray.length > 0) {
            for (int p = 0; p < downloadArray.length; p++) {
                if (downloadArray[p].equalsIgnoreCase(code)) {
                    DOWNLOADS_ALREADY_ADDED = true;
                    break;
                }
            }
        }
        // The downloads handler stores a Class_Playlist_Item built from all eleven current song
        // fields.
        if (!DOWNLOADS_ALREADY_ADDED) {
            Class_DatabaseHandler_Downloads db = new Class_DatabaseHandler_Downloads(context);
            db.Add_Song(new Class_Playlist_Item(code,
                    name,
                    artist,
                    duration,
                    thumb,
                    bg,
                    audio,
                    video,
                    download,
                    lyrics,
                    share_msg));
            db.close();
            Utilities.Toast(context, "Song Added in download list");
        }

    }

    /**
     * Adds the current song to the playlist database unless an entry with the same code, ignoring
     * case, already exists. A toast reports either outcome. The code parameter is used only for
     * the duplicate check; the stored entry takes ActivityPlayerPL.code and the other static
     * fields.
     */
    private static void add_to_playlist(String code) {
        Class_DatabaseHandler_Playlist db = new Class_DatabaseHandler_Playlist(context);
        // Loads the full playlist, then does a linear scan for the code.
        ArrayList<Class_Playlist_Item> playlist_Song_List = db.Get_Songs();
        String[] playlist_array = new String[playlist_Song_List.size()];

        for (int p = 0; p < playlist_Song_List.size(); p++) {
            playlist_array[p] = playlist_Song_List.get(p).getSongCode();
        }
        boolean ALREADY_ADDED = false;

        if (playlist_array.length > 0) {
            for (int p = 0; p < playlist_array.length; p++) {
                if (playlist_array[p].equalsIgnoreCase(code)) {
                    ALREADY_ADDED = true;
                    break;
                }
            }
        }

        // A duplicate shows the playlist_already_added string, and nothing is written.
        if (ALREADY_ADDED) {

            Utilities.Toast(context, context.getResources().getString(
                    R.string.playlist_already_added));

        } else {

            // The new entry copies every static field of the current song, with share_msg in
            // whatever state share() left it.
            db.Add_Song(new Class_Playlist_Item(ActivityPlayerPL.code,
                    name,
                    artist,
                    duration,
                    thumb,
                    bg,
                    audio,
                    video,
                    download,
                    lyrics,
                    share_msg));
            Utilities.Toast(context, context.getResources().getString(
                    R.string.playlist_added));
            db.close();
        }
    }

    /**
     * Static entry point that refreshes the song fields and views, then syncs the play and pause
     * buttons to PlayerConstantsPL.SONG_PAUSED.
     */
    public static void changeUI() {
        updateUI();
        changeButton();
    }

    /**
     * Looks up every view the activity uses, hides the add-to-playlist button, and attaches the
     * seek touch listener. It must run before any method that uses these fields.
     */
    private void getViews() {
        btn_prev = (Button) findViewById(R.id.btnBack);
        btnPause = (Button) findViewById(R.id.btnPause);
        btn_next = (Button) findViewById(R.id.btnNext);
        btn_play = (Button) findViewById(R.id.btnPlay);
        btn_video = (Button) findViewById(R.id.btn_video);
        btn_song_menu = (Button) findViewById(R.id.btn_song_menu);
        btn_download = (Button) findViewById(R.id.btn_download);
        btn_share = (Button) findViewById(R.id.btn_share);
        btn_footer_player = (Button) findViewById(R.id.btn_footer_player);
        tv_playing = (TextView) findViewById(R.id.textNowPlaying);
        tv_artist = (TextView) findViewById(R.id.textAlbumArtist);
        sb = (SeekBar) findViewById(R.id.progressBar);
        textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
        textDuration = (TextView) findViewById(R.id.textDuration);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_bg_dark = (ImageView) findViewById(R.id.iv_bg_dark);
        btnAddPL = (Button) findViewById(R.id.btnAddPL);
        // btnAddPL is always hidden; adding to the playlist happens through the song menu instead.
        btnAddPL.setVisibility(View.GONE);

        tv_playing.setSelected(true); // marquee effect will work for textview
        tv_artist.setSelected(true); // marquee effect will work for textview
        // Every touch event on the bar (down, move, up) calls seekChange, which seeks the player
        // to the bar's current progress.
        sb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    seekChange(v);
                } catch (Exception e) {
                }
                // Returning false lets the SeekBar handle the touch as usual, so dragging still
                // moves the thumb.
                return false;
            }
        });
    }

    /**
     * Moves the bar to the player position and, while playing, schedules itself again on the
     * shared handler 1000 ms later. The loop keeps going until the player stops playing.
     */
    public void startPlayProgressUpdater() {

        try {
            // The progress is in the player's position units, which match the bar maximum set from
            // getDuration in the handler.
            sb.setProgress(SongServicePL.mp.getCurrentPosition());

            if (SongServicePL.mp.isPlaying()) {
                Runnable updater = new Runnable() {
                    public void run() {
                        startPlayProgressUpdater();
                    }
                };
                // Posts to PROGRESSBAR_HANDLER, so init must have installed that handler first.
                // Otherwise the call fails and the catch stops the loop.
                PlayerConstantsPL.PROGRESSBAR_HANDLER.postDelayed(updater, 1000);
            } else {

                // Once playback is no longer running, the player is paused and the bar is reset to
                // 0, which ends the update loop.
                SongServicePL.mp.pause();
                sb.setProgress(0);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Seeks the player to the bar's current progress, but only while it is playing. A paused
     * player is not moved.
     */
    private void seekChange(View v) {
        try {
            if (SongServicePL.mp.isPlaying()) {
                // This local SeekBar is the touched view v, which shadows the field sb.
                SeekBar sb = (SeekBar) v;
                SongServicePL.mp.seekTo(sb.getProgress());

            }
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the song data only if the song service is running, because SONGS_LIST may be stale
     * otherwise. Button state is synced on every resume either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UtilFunctionsPL.isServiceRunning(SongServicePL.class.getName(), getApplicationContext())) {
            updateUI();
        }
        changeButton();
    }

    /**
     * Static so that code without an instance can call it. When SONG_PAUSED is set, it shows Play
     * and the dim overlay; otherwise it shows Pause and hides the overlay.
     */
    public static void changeButton() {

        if (PlayerConstantsPL.SONG_PAUSED) {
            btnPause.setVisibility(View.GONE);
            btn_play.setVisibility(View.VISIBLE);
            iv_bg_dark.setVisibility(View.VISIBLE);

        } else {
            btnPause.setVisibility(View.VISIBLE);
            btn_play.setVisibility(View.GONE);
            iv_bg_dark.setVisibility(View.GONE);

        }
    }

    /**
     * Copies each field of SONGS_LIST at SONG_NUMBER into the static song fields, then refreshes
     * the title, artist, artwork, dim overlay and download button. Any exception, such as an index
     * outside the list, is printed and ends the remaining steps, so the fields already copied stay
     * updated.
     */
    private static void updateUI() {
        try {
            // SONG_NUMBER must be a valid index into SONGS_LIST. Each field is read by a fresh get
            // on the same index.
            code = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getCode();
            name = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getName();
            artist = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getArtist();
            duration = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getDuration();
            thumb = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getThumb();
            bg = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getBG();
            audio = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getAudio();
            video = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getVideo();
            download = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getDownload();
            lyrics = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getLyrics();
            share_msg = PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getShareMsg();

            // Setting the text on the already-selected views keeps the marquee scrolling for long
            // titles.
            tv_playing.setText(name);
            tv_artist.setText(artist);
            Log.d("TAG", name);
            Log.d("BG", bg);
            // Picasso loads the background image from the BG value of the current song into iv_bg.
            Picasso.with(context).load(PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getBG()).into(iv_bg);
            Log.d("TAG", PlayerConstantsPL.SONGS_LIST.get(
                    PlayerConstantsPL.SONG_NUMBER).getBG());
            // The dim overlay follows SongServicePL.isPaused here, while changeButton follows
            // PlayerConstantsPL.SONG_PAUSED.
            play_pause(SongServicePL.isPaused);


            Button btn_download = (Button) context.findViewById(R.id.btn_download);
            // Uses the same rule as the song menu: a download link shorter than 10 characters, or
            // null (which becomes "null", 4 characters), hides the main download button.
            if (String.valueOf(ActivityPlayerPL.download).length() < 10) {
                btn_download.setVisibility(View.GONE);

            } else {
                btn_download.setVisibility(View.VISIBLE);
            }
            Utilities util = new Utilities(context);
            // Without a connection the button is hidden even when the link is valid.
            if (util.isConnectingToInternet()) {

            } else {
                btn_download.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            // Unlike most handlers here, failures in updateUI are printed before they are ignored.
            e.printStackTrace();
        }
    }

    /**
     * Drops the static background view and finishes the activity. It is called from minimize, back
     * and onDestroy, so it can run more than once for the same instance.
     */
    public void clear() {
        iv_bg = null;
        finish();
    }

    /**
     * Back runs the default handling first, then clear().
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clear();
    }

    /**
     * Runs clear() again as the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clear();
    }

    /**
     * Shows the dimming overlay when paused and hides it when playing. Each branch swallows
     * errors, so it does nothing if the overlay view has not been looked up yet.
     */
    public static void play_pause(boolean isPaused) {

        if (isPaused) {

            try {
                iv_bg_dark.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }
        if (!isPaused) {
            try {
                iv_bg_dark.setVisibility(View.GONE);

            } catch (Exception e) {
            }
        }

    }

}
