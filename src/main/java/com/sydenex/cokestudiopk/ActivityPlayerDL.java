/*
 * Full-screen player for the song service that plays the downloads list. It reads the current
 * track from the shared list and index in PlayerConstantsDL, copies that track's fields into
 * static strings, and shows its title, artist and background image. Transport buttons forward to
 * ControlsDL, and the service pushes elapsed and total times back through the handler that init
 * installs in PROGRESSBAR_HANDLER. Views and the activity are also kept in static fields, so
 * changeUI, changeButton and play_pause can be called from outside without an instance, but only
 * after onCreate has run getViews. Other actions download the track with DownloadManager and
 * record it, add it to the playlist database, share a filled-in message, open the video or lyrics
 * screens, and store a five-star rating under the song code.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.sydenex.cokestudiopk.song_helper.controls.ControlsDL;
import com.sydenex.cokestudiopk.song_helper.service.SongServiceDL;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstantsDL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsDL;
import com.sydenex.cokestudiopk.support.Class_Dialog_Loading;
import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ActivityPlayerDL extends Activity{

    /**
     * Per-instance buttons filled by getViews; btnAddPL is found but hidden there and gets no
     * listener.
     */
    Button btn_prev,btn_share,btn_download,btnAddPL,btn_footer_player,btn_next,btn_video,btn_song_menu;
    /**
     * Static so the static changeButton can swap their visibility; they stay null until the first
     * onCreate has run getViews.
     */
    static Button btn_pause,btn_play;
    /**
     * Static so the static updateUI can set title and artist; getViews marks both as selected so
     * long text can scroll.
     */
    static TextView tv_playing,tv_artist;
    /**
     * iv_bg gets the track background through Picasso, and iv_bg_dark is a dimming overlay shown
     * while paused; clear() sets iv_bg back to null.
     */
    static ImageView iv_bg,iv_bg_dark;

    TextView textBufferDuration, textDuration;
    SeekBar sb;

    /**
     * Copies of the current track's fields, written by updateUI and read by share, file_download,
     * add_to_playlist and the menu dialogs; they describe a new track only after updateUI runs
     * again, for example through changeUI.
     */
    public static String code,name,artist,duration,thumb,bg,audio,video,download,lyrics,share_msg;
    /**
     * Latest created instance, used by the static methods for dialogs, toasts, databases, Picasso
     * and findViewById.
     */
    static ActivityPlayerDL context;
    /**
     * Loading dialog built in onCreate; dialog_start and dialog_stop swallow the exception thrown
     * while it is still null.
     */
    public static ProgressDialog pDialog;
    /**
     * Set to true by playVideo just before the video screen opens; nothing in this class reads it
     * or clears it.
     */
    public static boolean vid_isPlaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because getViews looks up every view with
		// findViewById.
		setContentView(R.layout.audio_player_new);

        try {
            // context must be set before init, because updateUI uses it for Picasso and for
            // finding the download button.
            context = ActivityPlayerDL.this;
            // Any exception from setup is swallowed, so a failure leaves the screen partly wired
            // and the rating restore below still runs.
            init();
            pDialog = Class_Dialog_Loading.create(context);
            pDialog.setCancelable(false);
        }catch (Exception e)
        {

        }

        // Restores the saved rating for this song code: a stored value from "1" to "5" paints that
        // many stars red and the rest white, so "3" gives stars one to three red and four and five
        // white; any other value keeps the layout's default star images. code is set by updateUI
        // inside init, so if init failed it still holds the previous track's code.
        if (Utilities.loadData(context,code).equals("1"))
        {
            ((ImageView)findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_white);
            ((ImageView)findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_white);
            ((ImageView)findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
            ((ImageView)findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);
        }
        else if (Utilities.loadData(context,code).equals("2"))
        {
            ((ImageView)findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_white);
            ((ImageView)findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
            ((ImageView)findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);
        }
        else if (Utilities.loadData(context,code).equals("3"))
        {
            ((ImageView)findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
            ((ImageView)findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);
        }
        else if (Utilities.loadData(context,code).equals("4"))
        {
            ((ImageView)findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);
        }
        else if (Utilities.loadData(context,code).equals("5"))
        {
            ((ImageView)findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_red);
            ((ImageView)findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_red);
        }

	}

    /**
     * Shows the shared loading dialog; if it has not been created yet, the exception is ignored
     * and nothing appears.
     */
    public static void dialog_start(){
        try{
            pDialog.show();
        }catch (Exception e){}
    }

    /**
     * Hides the shared loading dialog, with the same silent handling of a missing dialog.
     */
    public static void dialog_stop(){
        try{
           pDialog.dismiss();
        }catch (Exception e){}
    }

    /**
     * getViews must run first, because updateUI and setListeners both use the fields it fills;
     * updateUI then loads the track before the buttons are wired to act on it.
     */
    private void init() {
        try {
            getViews();
            updateUI();
            setListeners();
            // Tints the seek bar's progress drawable white.
            sb.getProgressDrawable().setColorFilter(this.getResources()
                    .getColor(R.color.white), PorterDuff.Mode.SRC_IN);

            // Handler to update UI timer, progress bar etc,.
            PlayerConstantsDL.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The service posts an Integer array: index 0 is the elapsed position and
                    // index 1 the second time shown, both formatted by
                    // UtilFunctionsDL.getDuration; the cast is unchecked, so the sender must
                    // supply at least two entries.
                    Integer[] durations = (Integer[]) msg.obj;

                    textBufferDuration.setText(UtilFunctionsDL.getDuration(durations[0]));
                    textDuration.setText(UtilFunctionsDL.getDuration(durations[1]));
                    // Progress and max move only while the player is playing, so a paused track
                    // keeps its last bar position even though both time labels keep updating.
                    if (SongServiceDL.mp.isPlaying()) {
                        sb.setProgress(durations[0]);
                        sb.setMax(SongServiceDL.mp.getDuration());
                    }
                }
            };
        } catch (Exception e) {

        }
    }

    /**
     * Every handler logs an analytics event through MyApplication before it acts; the previous,
     * next, share and download handlers catch their own exceptions and drop them.
     */
    private void setListeners() {
        btn_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                try
                {
                    MyApplication.getInstance().trackEvent("Button", "Click", "Previous song");
                    ControlsDL.previousControl(getApplicationContext());
                }catch (Exception e){}

			}
		});

        btn_pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button", "Click", "Pause song");
                // Pausing disables the seek bar so touches cannot move playback, and play
                // re-enables it; seekChange also refuses to seek unless the player is playing.
                ControlsDL.pauseControl(getApplicationContext());
                sb.setEnabled(false);
			}
		});

        btn_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button", "Click", "Play song");
                ControlsDL.playControl(getApplicationContext());
                sb.setEnabled(true);
			}
		});

        btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button", "Click", "Next song");
                    ControlsDL.nextControl(getApplicationContext());
                }catch (Exception e) {}
			}
		});

        // The checked path, external storage/.CokeStudio/name.mp3, is the same file file_download
        // asks DownloadManager to write, so an earlier download of this name is detected here. If
        // it exists, a confirm dialog asks before replacing it; otherwise the download starts at
        // once.
        btn_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button", "Click", "Download song");
                    final File mydir = new File(Environment.getExternalStorageDirectory(), ".CokeStudio");
                    final File yourFile = new File(mydir, name+".mp3");

                    if (yourFile.exists())
                    {
                        // The dialog is not cancelable, so only its two buttons can close it.
                        final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.custom_dialog);

                        TextView txt = (TextView)dialog.findViewById(R.id.tv_exit_msg);
                        txt.setText("Song already downloaded! Do you want to overwrite?");

                        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                        cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btn_ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The old file is deleted before the new download is queued under
                                // the same name.
                                yourFile.delete();
                                dialog.dismiss();
                                file_download(download);
                                Utilities.Log(download);
                            }
                        });
                        dialog.show();
                    }else
                    {
                        file_download(download);
                    }
                }catch (Exception e){
                    // Only errors raised while building the path or the dialog are reported here;
                    // file_download called later from the OK button runs outside this try block.
                    Utilities.Toast(context, "Song could not be downloaded");
                }
            }
        });

        // Long-press shows a label toast; returning true consumes the event, so the normal click
        // action does not also run.
        btn_download.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context,"Download song",Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        btn_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button", "Click", "Share song");
                    share();
                } catch (Exception e) {}
            }
        });

        btn_share.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context,"Share song",Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        btn_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button", "Click", "Song video");
                playVideo();
            }
        });

        btn_video.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context,"Song video",Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        btn_footer_player.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Button", "Click", "Minimize player");
                // clear() finishes the activity, and the transition set right after finish makes
                // the screen slide down on exit.
                clear();
                overridePendingTransition(R.anim.push_down_out, R.anim.push_down_out);
            }
        });

        // Opens a cancelable menu anchored at the bottom left with a transparent window
        // background, offering playlist, video, lyrics, download and share for the current track.
        btn_song_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().trackEvent("Button", "Click", "Song menu");

                    final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.LEFT;
                    dialog.setContentView(R.layout.song_menu);

                    Button btn_ap = (Button) dialog.findViewById(R.id.btn_add_playlist);
                    Button btn_video = (Button) dialog.findViewById(R.id.btn_video);
                    Button btn_lyrics = (Button) dialog.findViewById(R.id.btn_lyrics);
                    btn_ap.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adds the track described by the static fields; code is passed, which
                            // matches those fields.
                            add_to_playlist(code);
                            dialog.dismiss();
                        }
                    });

                    btn_video.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            playVideo();
                        }
                    });

                    btn_lyrics.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Lyrics and title go to the lyrics screen as extras under
                            // KEY_SONG_NAME and KEY_SONG_LYRICS.
                            Intent i = new Intent(context,ActivityLyrics.class);
                            i.putExtra("KEY_SONG_NAME",name);
                            i.putExtra("KEY_SONG_LYRICS",lyrics);
                            context.startActivity(i);
                        }
                    });

                    final View line2 = dialog.findViewById(R.id.line2);
                    Button btn_download = (Button) dialog.findViewById(R.id.btn_download);
                    btn_download.setVisibility(View.GONE);
                    // The download option is offered only when the download value has at least ten
                    // characters; String.valueOf turns a null into "null", four characters, so a
                    // missing URL also hides it along with its divider line.
                    if (String.valueOf(download).length()<10)
                    {
                        btn_download.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                    }else
                    {
                        btn_download.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                    }

                    // With no connection the download option is hidden whatever the URL length is.
                    if (!new Utilities(context).isConnectingToInternet())
                        btn_download.setVisibility(View.GONE);

                    // Same overwrite-or-download flow as the main download button, except that the
                    // menu is dismissed first.
                    btn_download.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try {
                                final File mydir = new File(Environment.getExternalStorageDirectory(), ".CokeStudio");
                                final File yourFile = new File(mydir, name+".mp3");

                                if (yourFile.exists())
                                {
                                    // This confirm dialog shadows the menu dialog's name, so
                                    // dismiss calls inside it close only the confirm dialog.
                                    final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(false);
                                    dialog.setContentView(R.layout.custom_dialog);

                                    TextView txt = (TextView)dialog.findViewById(R.id.tv_exit_msg);
                                    txt.setText("Song already downloaded! Do you want to overwrite?");

                                    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                                    cancel.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    btn_ok.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            yourFile.delete();
                                            dialog.dismiss();
                                            file_download(download);
                                            Utilities.Log(download);
                                        }
                                    });
                                    dialog.show();
                                }else
                                {
                                    file_download(download);
                                }
                            }catch (Exception e){
                                Utilities.Toast(context, "Song could not be downloaded");
                            }

                        }
                    });



                    Button btn_share = (Button) dialog.findViewById(R.id.btn_share);
                    // The menu closes before the share chooser opens.
                    btn_share.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            share();
                        }
                    });

                    dialog.show();
                }catch (Exception e){}
            }
        });

        // Each star handler paints stars one to n red and the rest white, then saves "n" under the
        // song code, the same key and values that onCreate reads back.
        findViewById(R.id.btn_star_1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((ImageView)findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_white);
                ((ImageView)findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_white);
                ((ImageView)findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
                ((ImageView)findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);
                Utilities.saveData(ActivityPlayerDL.this,code,"1");
            }
        });

        findViewById(R.id.btn_star_2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((ImageView)findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_white);
                ((ImageView)findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
                ((ImageView)findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);
                Utilities.saveData(ActivityPlayerDL.this,code,"2");
            }
        });

        findViewById(R.id.btn_star_3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((ImageView)findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_white);
                ((ImageView)findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);
                Utilities.saveData(ActivityPlayerDL.this,code,"3");
            }
        });

        findViewById(R.id.btn_star_4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((ImageView)findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_white);
                Utilities.saveData(ActivityPlayerDL.this,code,"4");
            }
        });

        findViewById(R.id.btn_star_5).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((ImageView)findViewById(R.id.btn_star_1)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_2)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_3)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_4)).setBackgroundResource(R.drawable.star_red);
                ((ImageView)findViewById(R.id.btn_star_5)).setBackgroundResource(R.drawable.star_red);
                Utilities.saveData(ActivityPlayerDL.this,code,"5");
            }
        });
    }

    /**
     * Fills placeholders in share_msg and writes the result back into the static field, so the
     * text holds no placeholders on a second share until updateUI reloads it. Any exception, such
     * as a null replacement value, stops the share silently.
     */
    private void share()
    {
        try {
            share_msg  = share_msg.replace("{artist_name}",artist);
            share_msg  = share_msg.replace("{song_title}",name);
            // The app URL placeholder is replaced with an empty string.
            share_msg  = share_msg.replace("{app_url}","");
            share_msg  = share_msg.replace("{app_name}","Coke Studio Africa");
            share_msg  = share_msg.replace("{video}",video);
            share_msg  = share_msg.replace("{mp3}",download);

            // Takes the fifth slash-separated piece of the audio URL as the track id: a value
            // split into scheme, empty, host, folder and id gives the id at index 4. A URL with
            // fewer pieces throws, and the chooser never opens.
            share_msg  = share_msg.replace("{audio}","https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/"+audio.split("/")[4]);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, share_msg);
            // Sends the text as plain text through the system chooser.
            startActivity(Intent.createChooser(share, "Share Coke Studio Africa Song"));
        } catch (Exception e) {}
    }

    /**
     * Pauses the audio through ControlsDL before opening the video screen so both do not play at
     * once; the video URL goes as the key_video extra.
     */
    private void playVideo()
    {
        try {
            vid_isPlaying = true;
            ControlsDL.pauseControl(getApplicationContext());
            Intent i = new Intent(context,ActivityVideoPlayer.class);
            i.putExtra("key_video",video);
            startActivity(i);
        } catch (Exception e) {}
    }

    /**
     * Queues the file with DownloadManager, then records the track in the downloads database
     * unless its code is already there. The record is written right after queueing, without
     * waiting for the download to finish.
     */
    private void file_download(String url){
        Log.d("ASS", "susususuususus");
        MyApplication.getInstance().trackScreenView("Downloads");
        // Creates the destination folder if it is missing, since the request below writes into it.
        File downloadFolder = new File(Environment.getExternalStorageDirectory()+"/.CokeStudio");
        if(!downloadFolder.exists())
            downloadFolder.mkdirs();
        DownloadManager downloadManager = (DownloadManager) getSystemService(context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Allows Wi-Fi and mobile data but not roaming; the file lands at .CokeStudio/name.mp3 in
        // external storage, the path the download buttons check first.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("Downloading "+ name)
                .setDescription("Coke Studio")
                .setDestinationInExternalPublicDir("/.CokeStudio", name+".mp3");
        downloadManager.enqueue(request);

        Log.d("ASS", "SASASASASAS");

        Class_DatabaseHandler_Downloads db = new Class_DatabaseHandler_Downloads(context);
        ArrayList<Class_Downloads_Item> songs = db.Get_Songs();
        String[] codes = new String[songs.size()];
        boolean isFound = false;
        // Collects stored song codes and compares them with the current code ignoring case; an
        // empty table skips the loop and leaves isFound false.
        for (int i = 0; i < songs.size(); i++) {
            codes[i] = songs.get(i).getSongCode();
        }
        if (codes.length > 0) {
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equalsIgnoreCase(code)) {
                    isFound = true;
                    break;
                }
            }
        }

        if (!isFound){
            db = new Class_DatabaseHandler_Downloads(context);
            // The downloads handler stores a playlist item built from the current track's static
            // fields.
            db.Add_Song(new Class_Playlist_Item(code,name,artist,duration,thumb,bg,audio,video,download,lyrics,share_msg));
            db.close();
            Utilities.Toast(context,"Song Added in download list");
        }
    }

    /**
     * Checks the playlist table for song_code ignoring case and shows either the already-added or
     * the added message. The new row is built from the static fields, not from song_code, so
     * callers must pass the current track's code.
     */
    private static void add_to_playlist(String song_code) {
        Class_DatabaseHandler_Playlist db = new Class_DatabaseHandler_Playlist(context);
        ArrayList<Class_Playlist_Item> songs = db.Get_Songs();
        String[] codes = new String[songs.size()];
        boolean isFound = false;
        for (int i = 0; i < songs.size(); i++) {
            codes[i] = songs.get(i).getSongCode();
        }
        if (codes.length > 0) {
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equalsIgnoreCase(song_code)) {
                    isFound = true;
                    break;
                }
            }
        }

        if (isFound)
            Utilities.Toast(context,context.getResources().getString(R.string.playlist_already_added));
        else {
            db.Add_Song(new Class_Playlist_Item(code,name,artist,duration,thumb,bg,audio,video,download,lyrics,share_msg));
            Utilities.Toast(context,context.getResources().getString(R.string.playlist_added));
            db.close();
        }
    }

	/**
	 * Entry point for other code after the track changes: reloads the track fields and views, then
	 * syncs the play and pause buttons; it needs views already set by getViews.
	 */
	public static void changeUI() {
		updateUI();
		changeButton();
	}

    private void getViews() {
        btn_prev = (Button) findViewById(R.id.btnBack);
        btn_pause = (Button) findViewById(R.id.btnPause);
        btn_next = (Button) findViewById(R.id.btnNext);
        btn_play = (Button) findViewById(R.id.btnPlay);
        btn_video = (Button) findViewById(R.id.btn_video);
        btn_song_menu = (Button) findViewById(R.id.btn_song_menu);
        btn_download = (Button) findViewById(R.id.btn_download);
        btnAddPL = (Button) findViewById(R.id.btnAddPL);
        btn_share = (Button) findViewById(R.id.btn_share);
        btn_footer_player = (Button) findViewById(R.id.btn_footer_player);

        // The add-to-playlist button on the main screen is hidden; that action is offered only
        // from the song menu.
        btnAddPL.setVisibility(View.GONE);

        tv_playing = (TextView) findViewById(R.id.textNowPlaying);
        tv_artist = (TextView) findViewById(R.id.textAlbumArtist);
        sb = (SeekBar) findViewById(R.id.progressBar);

        textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
        textDuration = (TextView) findViewById(R.id.textDuration);

        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_bg_dark = (ImageView) findViewById(R.id.iv_bg_dark);

        // Selected text views are required for a marquee to scroll long titles.
        tv_playing.setSelected(true);
        tv_artist.setSelected(true);

        // Every touch event on the bar seeks the player to the bar's current progress; returning
        // false lets the SeekBar handle the touch itself. This listener runs before the bar
        // updates its progress, so each seek uses the value from the previous event.
        sb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    seekChange(v);
                } catch (Exception e) { }
                return false;
            }
        });
    }

    /**
     * Sets the bar to the current playback position; while playing, it reposts itself on
     * PROGRESSBAR_HANDLER every 1000 ms, and once playback stops it pauses the player and resets
     * the bar to 0.
     */
    public void startPlayProgressUpdater() {
        try {
            sb.setProgress(SongServiceDL.mp.getCurrentPosition());
            if (SongServiceDL.mp.isPlaying()) {
                Runnable updater = new Runnable() {
                    public void run() {
                        startPlayProgressUpdater();
                    }
                };
                PlayerConstantsDL.PROGRESSBAR_HANDLER.postDelayed(updater, 1000);
            } else {
                SongServiceDL.mp.pause();
                sb.setProgress(0);
            }
        }catch (Exception e){}
    }

    /**
     * Seeks only while playing; the local sb is the touched view, which is the same bar that
     * getViews set up.
     */
    private void seekChange(View v) {
        try {
            if (SongServiceDL.mp.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                SongServiceDL.mp.seekTo(sb.getProgress());
            }
        }catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Track fields are reloaded only when the song service is running, found by its class
        // name; button state is refreshed either way.
        if (UtilFunctionsDL.isServiceRunning(com.sydenex.cokestudiopk.song_helper.service.SongServiceDL.class.getName(),getApplicationContext()))
            updateUI();
        changeButton();
    }

    /**
     * PlayerConstantsDL.SONG_PAUSED decides which one of play or pause is visible, and the dim
     * overlay is shown only while paused.
     */
    public static void changeButton() {
        if (PlayerConstantsDL.SONG_PAUSED) {
            btn_pause.setVisibility(View.GONE);
            btn_play.setVisibility(View.VISIBLE);
            iv_bg_dark.setVisibility(View.VISIBLE);
        } else {
            btn_pause.setVisibility(View.VISIBLE);
            btn_play.setVisibility(View.GONE);
            iv_bg_dark.setVisibility(View.GONE);
        }
    }

    private static void updateUI() {
    	try {
        // Every field is read from SONGS_LIST at SONG_NUMBER; an index out of range throws on the
        // first read, so the stack trace is printed and all fields keep the previous track's
        // values.
        code = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getCode();
        name = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getName();
        artist = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getArtist();
        duration = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getDuration();
        thumb = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getThumb();
        bg = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getBG();
        audio = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getAudio();
        video = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getVideo();
        download = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getDownload();
        lyrics = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getLyrics();
        share_msg = PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getShareMsg();

        tv_playing.setText(name);
        tv_artist.setText(artist);
        Picasso.with(context).load(PlayerConstantsDL.SONGS_LIST.get(PlayerConstantsDL.SONG_NUMBER).getBG())
                .into(iv_bg);

            // Uses SongServiceDL.isPaused for the overlay, while changeButton uses
            // PlayerConstantsDL.SONG_PAUSED.
            play_pause(SongServiceDL.isPaused);

            // Same rule as the song menu: the main download button shows only for a download value
            // of ten or more characters and only while online.
            Button btn_download = (Button) context.findViewById(R.id.btn_download);
            if (String.valueOf(download).length() < 10)
                btn_download.setVisibility(View.GONE);
            else
                btn_download.setVisibility(View.VISIBLE);

            if (!new Utilities(context).isConnectingToInternet())
                btn_download.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Drops the static background view and finishes; called from back press and from onDestroy, so
     * it can run twice for one screen.
     */
    public void clear() {
        iv_bg = null;
        finish();
    }
    
    @Override
    public void onBackPressed() {
    	// super.onBackPressed already finishes the activity; clear() then nulls the background
    	// view as well.
    	super.onBackPressed();
    	clear();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	clear();
    }

    /**
     * Shows the dim overlay when isPaused is true and hides it otherwise; each branch catches the
     * exception thrown while iv_bg_dark is still null before getViews has run.
     */
    public static void play_pause(boolean isPaused)
    {
        if (isPaused)
        {
            try{
                iv_bg_dark.setVisibility(View.VISIBLE);
            }catch (Exception e)
            {

            }
        }
        if (!isPaused)
        {
            try{
            iv_bg_dark.setVisibility(View.GONE);
            }catch (Exception e)
            {

            }
        }
    }
}
