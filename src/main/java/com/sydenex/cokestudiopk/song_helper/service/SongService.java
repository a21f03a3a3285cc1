/*
 * Plays music in the background as a foreground service. It takes the entry of the shared
 * PlayerConstants.SONGS_LIST at index SONG_NUMBER and plays it from a local file or a network
 * stream, and it keeps an ongoing notification with transport buttons in step with it. Other code
 * steers playback through two handlers that onStartCommand installs on PlayerConstants, one for
 * song changes and one for play/pause. A timer posts position updates every 100 ms to
 * PlayerConstants.PROGRESSBAR_HANDLER. Where lock-screen controls are supported, a
 * RemoteControlClient is fed title, artist and artwork, and the artwork is cached as a JPEG named
 * after the song. The static player is shared by the handlers and the call-state listener, and
 * onDestroy sets it to null.
 */
package com.sydenex.cokestudiopk.song_helper.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.sydenex.cokestudiopk.ActivityPlayer;
import com.sydenex.cokestudiopk.ActivitySongs;
import com.sydenex.cokestudiopk.ActivitySongsTest;
import com.sydenex.cokestudiopk.R;
import com.sydenex.cokestudiopk.analytics.MyApplication;
import com.sydenex.cokestudiopk.song_helper.controls.Controls;
import com.sydenex.cokestudiopk.song_helper.receiver.NotificationBroadcast;
import com.sydenex.cokestudiopk.song_helper.util.MediaItem;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstants;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctions;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Binding is refused, so control reaches the service only through start intents, the static
 * handlers in PlayerConstants and the notification broadcasts.
 */
public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener {

    String LOG_CLASS = SongService.class.getSimpleName();
    /**
     * Every startForeground call uses this one id, so each newNotification replaces the posted
     * notification instead of adding another.
     */
    int NOTIFICATION_ID = 1111;
    /**
     * These action strings label the notification buttons, and getIntentForNotification sends each
     * one to NotificationBroadcast.
     */
    public static final String NOTIFY_PREVIOUS = "com.sydenex.cokestudiopk.previousSongs";
    public static final String NOTIFY_DELETE = "com.sydenex.cokestudiopk.deleteSongs";
    public static final String NOTIFY_PAUSE = "com.sydenex.cokestudiopk.pauseSongs";
    public static final String NOTIFY_NEXT = "com.sydenex.cokestudiopk.nextSongs";
    public static final String NOTIFY_PLAY = "com.sydenex.cokestudiopk.playSongs";
    /**
     * Only the play/pause handler changes this: its pause branch sets it to true and its play
     * branch to false.
     */
    public static boolean isPaused = false;
    RemoteControlClient.MetadataEditor metadataEditor;
    /**
     * These are filled in onCreate. They decide whether bigContentView is set and whether
     * remoteControlClient is used at all.
     */
    private static boolean currentVersionSupportBigNotification = false;
    private static boolean currentVersionSupportLockScreenControls = false;
    private ComponentName remoteComponentName;
    private RemoteControlClient remoteControlClient;
    AudioManager audioManager;
    Notification notification;
    Bitmap mDummyAlbumArt;

    /**
     * This field is static, so it outlives any single reference to the service. onDestroy sets it
     * to null, which is why the progress handler, the play/pause handler and the call listener
     * check it first.
     */
    public static MediaPlayer mp;
    /**
     * Each start that playSong confirms schedules another MainTask on this timer. onDestroy
     * cancels the timer together with every task on it.
     */
    private static Timer timer;
    /**
     * flag_pause becomes 1 only once the player reports that it is playing. The play/pause handler
     * ignores messages while it is 0, and a song change sets it back to 0.
     */
    int flag_pause = 0;
    /**
     * The song-change handler sets this to 1. The progress handler then sends one {0, 0, 0} update
     * to reset the UI and clears the flag.
     */
    int flag_songChange = 0;

    int pausedForCall = 0;

    /**
     * The one call-state listener of this service: registered by the first playSong call and
     * unregistered in onDestroy.
     */
    PhoneStateListener phoneStateListener;

    /**
     * Supplies the connectivity check and the timed network probe used by the streaming path of
     * playSong.
     */
    Utilities utils = new Utilities(this);

    /**
     * Returning null refuses every bind request, so clients must start the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mp = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // One device model, matched by name and ignoring case, routes audio to the DTMF stream;
        // every other device uses the music stream.
        if (Build.MODEL.equalsIgnoreCase("Nexus 5")) {
            mp.setAudioStreamType(AudioManager.STREAM_DTMF);
        } else {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        currentVersionSupportBigNotification = UtilFunctions.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControls = UtilFunctions.currentVersionSupportLockScreenControls();

        timer = new Timer();

        // The end of a track is handed to Controls.nextControl, so the service does not pick the
        // next index itself.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Controls.nextControl(getApplicationContext());
            }
        });

        super.onCreate();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All of the work sits in one try. If it fails, for example because SONG_NUMBER is outside
        // the list, the exception is only printed and the handlers below are not installed, yet
        // START_STICKY is still returned.
        try {
            // An empty shared list is loaded before indexing. SONG_NUMBER must then be a valid
            // index into it.
            if (PlayerConstants.SONGS_LIST.size() <= 0) {
                PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getApplicationContext());
            }
            MediaItem mediaItem = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
            // The client must exist before playSong runs, because UpdateMetadata inside it returns
            // early while remoteControlClient is null.
            if (currentVersionSupportLockScreenControls)
                RegisterRemoteClient();
            playSong(mediaItem.getAudio(), mediaItem);
            // This is called after playSong and runs startForeground, which turns the service into
            // a foreground service.
            newNotification();

            // Each start command replaces this handler. It reads neither msg.what nor msg.obj, so
            // a sender must set SONG_NUMBER before sending; the handler then pauses the current
            // song and plays the entry at that index.
            PlayerConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // Clearing flag_pause makes play/pause messages do nothing until the new
                        // song really starts. flag_songChange asks the next timer tick to reset
                        // the progress display.
                        flag_pause = 0;
                        flag_songChange = 1;
                        if (mp.isPlaying()) {
                            mp.pause();
                        }

                        MediaItem mediaItem = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
                        String data = mediaItem.getAudio();
                        newNotification();
                        playSong(data, mediaItem);

                        // The three activity refreshes are static calls, and any exception they
                        // throw is caught below, after the new song has already been started.
                        ActivitySongs.changeUI();
                        ActivitySongsTest.changeUI();
                        ActivityPlayer.changeUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // msg.obj must be a String. It is compared, ignoring case, with the play and pause
            // string resources, and text that matches neither changes no state but still rebuilds
            // the notification.
            PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (flag_pause == 1) {
                        String click_state = (String) msg.obj;
                        if (mp == null)
                            return false;
                        // For example, obj equal to the play string sets SONG_PAUSED to false,
                        // marks the lock screen as PLAYING and resumes the player. The rebuilt
                        // notification then shows the pause button.
                        if (click_state
                                .equalsIgnoreCase(getResources().getString(R.string.play))) {
                            PlayerConstants.SONG_PAUSED = false;
                            if (currentVersionSupportLockScreenControls)
                                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                            mp.start();
                            isPaused = false;
                        } else if (click_state
                                .equalsIgnoreCase(getResources().getString(R.string.pause))) {
                            PlayerConstants.SONG_PAUSED = true;
                            if (currentVersionSupportLockScreenControls)
                                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                            mp.pause();

                            isPaused = true;
                        }
                        // The notification is rebuilt so that the visible play or pause button
                        // follows the SONG_PAUSED value just set.
                        newNotification();
                        try {
                            // Failures in the activity updates are swallowed so that a missing
                            // screen cannot undo the playback change already made.
                            ActivitySongs.changeButton();
                            ActivitySongsTest.changeButton();
                            ActivityPlayer.changeButton();
                        } catch (Exception e) {
                        }
                        Log.d("TAG", "TAG Pressed: " + click_state);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again and replays the entry at SONG_NUMBER.
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    private void newNotification() {

        // Title and artist come from the current list entry; an invalid SONG_NUMBER throws here,
        // before anything is posted. The textAlbumName view is filled from getArtist.
        String songName = PlayerConstants.SONGS_LIST.get((PlayerConstants.SONG_NUMBER)).getName();
        String album = PlayerConstants.SONGS_LIST.get((PlayerConstants.SONG_NUMBER)).getArtist();

        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.custom_notification);
        RemoteViews notificationView = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.big_notification);
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);


        // From API 26 a notification has to name a channel. The channel is created after the
        // notification is built but before startForeground posts it, so it exists by the time it
        // is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "my_channel_00";
            CharSequence channelName = getString(R.string.app_name);

            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

            // Tapping the notification opens ActivityPlayer. CLEAR_TOP together with SINGLE_TOP
            // reuses an instance already on the stack instead of stacking a new one.
            Intent notificationIntent = new Intent(this, ActivityPlayer.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_music)
                    .setContentTitle(songName)
                    .setContentIntent(pendingIntent)

                    .setChannelId(channelId).build();

            mNotificationManager.createNotificationChannel(mChannel);

        } else {

            Intent notificationIntent = new Intent(this, ActivityPlayer.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_music)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(songName)
                    .build();

        }

        // Both layouts get the same five broadcast buttons, so the collapsed and the expanded
        // views act the same way.
        setListeners(contentView);
        setListeners(notificationView);

        // The custom layouts are attached after build and replace the builder's own content.
        // bigContentView is set only when supported, and every later use of it is guarded by the
        // same flag.
        notification.contentView = contentView;
        if (currentVersionSupportBigNotification) {
            notification.bigContentView = notificationView;
        }

        // Exactly one of the play and pause buttons is visible: while paused the play button
        // shows, otherwise the pause button.
        if (PlayerConstants.SONG_PAUSED) {
            notification.contentView
                    .setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView
                    .setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        } else {
            notification.contentView
                    .setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView
                    .setViewVisibility(R.id.btnPlay, View.GONE);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }

        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, album);

        if (currentVersionSupportBigNotification) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, album);
        }

        // The ongoing flag keeps the notification from being swiped away. Calling startForeground
        // again with the same id updates the notification in place.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(NOTIFICATION_ID, notification);
    }

    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);

        // All five PendingIntents use request code 0, but their actions differ, so each button
        // gets its own PendingIntent. FLAG_UPDATE_CURRENT reuses it across rebuilds.
        view.setOnClickPendingIntent(R.id.btnPrevious,
                PendingIntent.getBroadcast(getApplicationContext(), 0, getIntentForNotification(NOTIFY_PREVIOUS),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnDelete,
                PendingIntent.getBroadcast(getApplicationContext(), 0, getIntentForNotification(NOTIFY_DELETE),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnPause,
                PendingIntent.getBroadcast(getApplicationContext(), 0, getIntentForNotification(NOTIFY_PAUSE),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnNext,
                PendingIntent.getBroadcast(getApplicationContext(), 0, getIntentForNotification(NOTIFY_NEXT),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnPlay,
                PendingIntent.getBroadcast(getApplicationContext(), 0, getIntentForNotification(NOTIFY_PLAY),
                        PendingIntent.FLAG_UPDATE_CURRENT));

    }

    private Intent getIntentForNotification(@NonNull String action) {
        Intent notificationIntent = new Intent(action);
        // Setting the class delivers the broadcast to NotificationBroadcast directly. The action
        // still tells the buttons apart.
        notificationIntent.setClass(this, NotificationBroadcast.class);
        return notificationIntent;
    }

    /**
     * mp is static and is set to null here, so the progress handler and play/pause handler stop
     * touching it. The player is released, the progress timer cancelled and the call listener
     * unregistered.
     */
    @Override
    public void onDestroy() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        timer.cancel();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null && phoneStateListener != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * Downloads the current song's artwork from getBG in the background. On the main thread it
     * then caches the image through save_image and puts it into the lock-screen metadata. Each
     * step reads SONG_NUMBER at the moment it runs.
     */
    public class RemoteControl extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {

            try {
                // A malformed URL or an I/O error makes this return null. decodeStream also yields
                // null for data it cannot decode.
                URL url = new URL(PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getBG());
                Bitmap image = BitmapFactory.decodeStream(url
                        .openConnection().getInputStream());
                Log.d("FILE", url.toString());
                return image;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                save_image(PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getName(), bitmap);
                // metadataEditor is the editor opened by the latest UpdateMetadata call. On a
                // cache miss, this apply is also what publishes that call's title and artist.
                metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
                metadataEditor.apply();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Prefers a local copy at "." + Constants.folderName + "/<name>.mp3" on external storage.
     * Otherwise it streams data, but only after a connectivity check. The call listener below is
     * set up on both paths, by the first call only.
     */
    @SuppressLint("NewApi")
    private void playSong(String data, MediaItem mediaItem) {

        // Metadata and the PLAYING state are pushed before playback starts, whichever source path
        // follows.
        if (currentVersionSupportLockScreenControls) {
            UpdateMetadata(mediaItem);
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }

        File folder = new File(Environment.getExternalStorageDirectory(), "." + Constants.folderName);
        File songFile = new File(folder, mediaItem.getName() + ".mp3");

        Log.d("TAG", folder.getAbsolutePath());
        Log.d("TAG", String.valueOf(songFile.exists()));
        Log.d("TAG", "SONG TITLE: " + mediaItem.getName());

        // Every call logs a Firebase "Song" event with the title, plus a tracking event built from
        // the saved language and season values.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("title", mediaItem.getName());
        firebaseAnalytics.logEvent("Song", bundle);

        // Shows the loading dialog. The paths below dismiss it once the player reports playing, or
        // when they show a failure message.
        ActivityPlayer.dialog_start();

        MyApplication.getInstance().trackEvent("Songs", "Select", "Language : " + Utilities.loadData(this, "language") + " Season " + Utilities.loadData(this, "season_select") + " Song: " + mediaItem.getName());

        if (songFile.exists()) {
            try {
                // reset clears the previous song before setDataSource. prepare blocks the calling
                // thread, which is acceptable here only because the file is local.
                mp.reset();
                mp.setDataSource(songFile.toString());
                mp.prepare();
                mp.start();

                // flag_pause and the progress timer start only after the player confirms that it
                // is playing.
                if (mp.isPlaying()) {
                    flag_pause = 1;
                    timer.scheduleAtFixedRate(new MainTask(), 0, 100);
                    ActivityPlayer.dialog_stop();
                }
            } catch (Exception e) {
                ActivityPlayer.dialog_stop();
                Utilities.Toast(this, "Song could not be played");
            }

        } else {
            // Streaming first needs isConnectingToInternet to pass. utils.isNetworkAvailable then
            // answers on responseHandler: what 1 starts the stream, and any other value shows the
            // timeout message.
            if (utils.isConnectingToInternet()) {
                try {
                    // The handler is created on the thread that calls playSong, so the stream
                    // setup in case 1 runs on that thread.
                    Handler responseHandler = new Handler() {

                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1:
                                    try {
                                        Log.d("TAG", mediaItem.getName() + " - " + data);
                                        mp.reset();
                                        mp.setDataSource(data);
                                        // prepareAsync returns at once. Starting playback,
                                        // flag_pause and the progress timer all wait for
                                        // onPrepared.
                                        mp.prepareAsync();
                                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                mp.start();
                                                if (mp.isPlaying()) {
                                                    flag_pause = 1;
                                                    timer.scheduleAtFixedRate(new MainTask(), 0, 100);
                                                    ActivityPlayer.dialog_stop();
                                                }
                                            }
                                        });

                                        // During streaming, any buffering update above 0 percent
                                        // while ActivityPlayer.vid_isPlaying is true pauses the
                                        // song through Controls.pauseControl.
                                        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                            @Override
                                            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                                                Utilities.Log("BUFFERED : " + percent);
                                                if (ActivityPlayer.vid_isPlaying && percent > 0) {

                                                    Controls.pauseControl(SongService.this);
                                                }
                                            }
                                        });

                                    } catch (Exception e) {
                                        // A failure while setting up the stream stops this service
                                        // if it is running. That runs onDestroy, which releases
                                        // the player and sets mp to null.
                                        if (UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                                            Intent intent = new Intent(getApplicationContext(), SongService.class);
                                            stopService(intent);
                                        }
                                    }
                                    break;
                                // Any what other than 1 counts as a timeout: the dialog is
                                // dismissed and the timeout message is shown.
                                default:
                                    try {
                                        ActivityPlayer.dialog_stop();
                                        Utilities.Toast(SongService.this, getResources().getString(R.string.msg_timeout));
                                    } catch (Exception e) {

                                    }
                                    break;

                            }
                        }
                    };
                    utils.isNetworkAvailable(responseHandler, 10000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ActivityPlayer.dialog_stop();
                Utilities.Toast(this, getResources().getString(R.string.msg_internet));

            }
        }

        // The listener is made and registered by the first playSong call only. pausedForCall
        // marks that a ringing call paused playback, so only then does the return to idle resume
        // it. Ringing, then off-hook, then idle resumes, because pausedForCall stays 1. An
        // outgoing call goes straight to off-hook and pauses without setting pausedForCall, so it
        // never resumes.
        if (phoneStateListener != null)
            return;
        phoneStateListener = new PhoneStateListener() {


            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (mp != null && mp.isPlaying()) {
                        mp.pause();
                        pausedForCall = 1;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call: Play music
                    if (pausedForCall == 1)
                        mp.start();
                    pausedForCall = 0;
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    if (mp != null && mp.isPlaying()) {
                        mp.pause();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @SuppressLint("NewApi")
    private void RegisterRemoteClient() {
        // Media-button events are routed to NotificationBroadcast's component. The client and its
        // registration happen only once, while the transport flags are set again on every call.
        remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcast().ComponentName());
        try {
            // Any exception in this block is swallowed, so remoteControlClient can stay null.
            // UpdateMetadata then returns early.
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
        } catch (Exception e) {

        }
    }

    @SuppressLint("NewApi")
    private void UpdateMetadata(MediaItem mediaItem) {
        if (remoteControlClient == null)
            return;
        // editMetadata(true) starts from empty metadata, so artwork from the previous song does
        // not carry over.
        metadataEditor = remoteControlClient.editMetadata(true);
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mediaItem.getArtist());
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mediaItem.getName());

        File dir_image = getBaseContext().getCacheDir();
        String name = mediaItem.getName() + ".jpg";
        File image = new File(dir_image, name);

        Log.d("FILE", name);
        Log.d("FILE", image.getAbsolutePath());

        // A <name>.jpg written earlier by save_image is used at once. On a miss nothing is applied
        // here, and the title, artist and artwork are applied together when RemoteControl's
        // onPostExecute runs.
        if (image.exists()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            String filePath = dir_image + "/" + name;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
            metadataEditor.apply();
        } else
            new RemoteControl().execute();
        // Focus is requested for the music stream with AUDIOFOCUS_GAIN. Focus changes reported
        // back reach onAudioFocusChange, which does nothing with them.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Shuffles the array in place, Fisher–Yates style, and returns the same array. For length 3,
     * i=2 swaps with an index from 0 to 2, then i=1 with an index from 0 to 1. Arrays of length 0
     * or 1 come back unchanged.
     */
    private String[] jumble(String[] songlist) {
        Random rnd = new Random();
        for (int i = songlist.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            String swap = songlist[index];
            songlist[index] = songlist[i];
            songlist[i] = swap;
        }
        return songlist;
    }

    @Override
    public void onAudioFocusChange(int i) {

    }

    /**
     * Runs on the timer's thread and only posts a message, so the player and the UI are touched on
     * the handler's thread.
     */
    private class MainTask extends TimerTask {
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The handler is created while the service object is built, so it is bound to the main
     * thread's looper.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (mp != null) {
                if (mp.isPlaying()) {
                    // Updating progress bar
                    int progress = mp.getCurrentPosition() * 100 / mp.getDuration();
                    Integer in[] = {mp.getCurrentPosition(), mp.getDuration(), progress};
                    try {
                        PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER.obtainMessage(0, in));
                    } catch (Exception e) {

                    }

                }
                // This check runs even when nothing is playing, so the reset reaches the UI while
                // the new song is still preparing. The flag is cleared only if the send succeeds;
                // otherwise the next tick tries again.
                if (flag_songChange == 1) {
                    Integer in[] = {0, 0, 0};
                    try {
                        PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER.obtainMessage(0, in));
                        flag_songChange = 0;
                    } catch (Exception e) {

                    }
                }
            }
        }
    };

    /**
     * Overwrites <name>.jpg in the cache directory at JPEG quality 100. This is the same name
     * UpdateMetadata looks for. A null bitmap (a failed download) writes nothing.
     */
    public void save_image(String name, Bitmap bitmap) {
        if (bitmap == null)
            return;

        File dir_image = getBaseContext().getCacheDir();
        name = name + ".jpg";
        File image = new File(dir_image, name);

        try {

            // The file is opened by the song name plus ".jpg", so each song keeps one cached
            // image, which is replaced on every save.
            FileOutputStream fos = new FileOutputStream(image);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
