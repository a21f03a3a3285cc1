/*
 * Plays the songs in PlayerConstantsPL.SONGS_LIST through one MediaPlayer, running as a foreground
 * service with a custom notification and lock-screen controls. onStartCommand starts the current
 * song and then installs SONG_CHANGE_HANDLER and PLAY_PAUSE_HANDLER, which other classes use to
 * drive playback. playSong plays a local copy if one exists; otherwise it checks the network and
 * then streams. Once a track is really playing, a Timer ticks every 100 ms, and the main-thread
 * handler forwards position, duration and percent to PROGRESSBAR_HANDLER. Notification buttons
 * broadcast to NotificationBroadcastPL, and a phone-state listener pauses playback during calls.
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
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RemoteControlClient;
import android.media.RemoteControlClient.MetadataEditor;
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

import com.sydenex.cokestudiopk.ActivityPlayerPL;
import com.sydenex.cokestudiopk.Fragment_PL;
import com.sydenex.cokestudiopk.R;
import com.sydenex.cokestudiopk.song_helper.controls.ControlsPL;
import com.sydenex.cokestudiopk.song_helper.receiver.NotificationBroadcastPL;
import com.sydenex.cokestudiopk.song_helper.util.MediaItemPL;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstantsPL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsPL;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground playback service for the list in PlayerConstantsPL.SONGS_LIST at index SONG_NUMBER.
 * The player is static, so other classes can read it, and it is null once the service is
 * destroyed.
 */
public class SongServicePL extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * These five strings are broadcast actions. getIntentForNotification puts each one on an
     * explicit intent to NotificationBroadcastPL, so the receiver tells the buttons apart only by
     * action.
     */
    public static final String NOTIFY_PLAY = "com.sydenex.cokestudiopk.playPL";
    public static final String NOTIFY_DELETE = "com.sydenex.cokestudiopk.deletePL";
    public static final String NOTIFY_PAUSE = "com.sydenex.cokestudiopk.pausePL";
    public static final String NOTIFY_NEXT = "com.sydenex.cokestudiopk.nextPL";
    public static final String NOTIFY_PREVIOUS = "com.sydenex.cokestudiopk.previousPL";
    /**
     * Created in onCreate and released and set to null in onDestroy. Code that may run after
     * destruction checks it for null first.
     */
    public static MediaPlayer mp;
    /**
     * Written only by PLAY_PAUSE_HANDLER: true after a pause message and false after a play
     * message. Pauses for phone calls leave it unchanged.
     */
    public static boolean isPaused;
    /**
     * A new Timer is made in each onCreate and cancelled in onDestroy. Every successful start in
     * playSong schedules a MainTask on it.
     */
    private static Timer timer;
    /**
     * Both flags are read from UtilFunctionsPL once per onCreate. They decide whether the expanded
     * layout and the RemoteControlClient calls are used.
     */
    private static boolean currentVersionSupportBigNotification = false;
    private static boolean currentVersionSupportLockScreenControlsPL = false;
    AudioManager audioManager;
    /**
     * Kept as a field so RemoteControl.onPostExecute can add downloaded artwork to the editor that
     * UpdateMetadata opened and left unapplied.
     */
    RemoteControlClient.MetadataEditor metadataEditor;
    Notification notification;
    /**
     * The same ID is passed to startForeground on every rebuild, so each call replaces the shown
     * notification instead of adding another.
     */
    int NOTIFICATION_ID = 1113;
    /**
     * flag_pause is 1 once the current track has started and gates PLAY_PAUSE_HANDLER.
     * flag_songChange is 1 when the next handler tick must send a progress reset.
     */
    int flag_pause = 0, flag_songChange = 0;
    /**
     * Set to 1 only when a ringing call paused playback. The idle state reads it to decide whether
     * to resume, then clears it.
     */
    int pausedForCall = 0;
    /**
     * Built with the service as context and used only for the connectivity check in playSong.
     */
    Utilities utils = new Utilities(this);
    private ComponentName remoteComponentName;
    /**
     * Created once by RegisterRemoteClient. It stays null when lock-screen controls are
     * unsupported, so each use is guarded by currentVersionSupportLockScreenControlsPL.
     */
    private RemoteControlClient remoteControlClient;
    /**
     * Created lazily on the first playSong call, so onDestroy must check it for null before
     * unregistering.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Built on the service's main thread, so the MainTask ticks from the Timer thread are handled
     * on the main thread before they touch the player or the UI handler.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Ticks still queued when the service is destroyed arrive with mp already null and are
            // ignored.
            if (mp == null)
                return;
            if (mp.isPlaying()) {
                // Multiplying before dividing keeps integer precision: 30000 ms of a 120000 ms
                // track gives 30000*100/120000 = 25. The product overflows int only past about
                // 21,474,836 ms of position.
                int currPer = (mp.getCurrentPosition() * 100) / mp.getDuration();
                // Message layout for PROGRESSBAR_HANDLER, with what set to 0: [0] position in ms,
                // [1] duration in ms, [2] percent. The reset below uses the same layout.
                Integer[] valueAndType = new Integer[3];
                valueAndType[0] = mp.getCurrentPosition();
                valueAndType[1] = mp.getDuration();
                valueAndType[2] = currPer;
                try {
                    // Any exception from sending is ignored and that tick's progress is dropped,
                    // including a NullPointerException while PROGRESSBAR_HANDLER is still null.
                    PlayerConstantsPL.PROGRESSBAR_HANDLER.sendMessage(PlayerConstantsPL.PROGRESSBAR_HANDLER.obtainMessage(0,
                            valueAndType));
                } catch (Exception e) {
                }
            }

            // After a song change, a single all-zero progress message resets the bar. The flag is
            // cleared only if the send succeeds, so a failed send is retried on the next tick.
            if (flag_songChange == 1) {
                Integer[] valueAndType = new Integer[3];
                valueAndType[0] = 0;
                valueAndType[1] = 0;
                valueAndType[2] = 0;
                try {
                    PlayerConstantsPL.PROGRESSBAR_HANDLER.sendMessage(PlayerConstantsPL.PROGRESSBAR_HANDLER.obtainMessage(0,
                            valueAndType));
                    flag_songChange = 0;
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported. Other components control playback through the static handlers
        // in PlayerConstantsPL and the notification broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        // The player exists before onStartCommand runs. Because it is static, other classes can
        // check mp.isPlaying() directly.
        mp = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The stream type is chosen by device model here, before any data source is set.
        if (Build.MODEL.equalsIgnoreCase("Nexus 5")) {
            mp.setAudioStreamType(AudioManager.STREAM_DTMF);
        } else {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        // Evaluated once per service instance and reused by every later notification and playback
        // call.
        currentVersionSupportBigNotification = UtilFunctionsPL.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControlsPL = UtilFunctionsPL.currentVersionSupportLockScreenControls();

        // The Timer thread never touches the player. MainTask only posts an empty message to the
        // main-thread handler.
        timer = new Timer();
        // Reaching the end of a track always advances through ControlsPL rather than stopping.
        mp.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                // Uses the application context, because the callback can outlive any activity that
                // started playback.
                ControlsPL.nextControl(getApplicationContext());
            }
        });

        super.onCreate();
    }

    /**
     * START_STICKY lets the system restart the service after it is killed. The intent is never
     * read, so a null restart intent does no harm. SONG_NUMBER must be a valid index into the
     * list. If it is not, the exception is caught and neither handler below is installed.
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // The list is loaded from UtilFunctionsPL only when it is empty. A non-empty list set
            // by the caller is used unchanged.
            if (PlayerConstantsPL.SONGS_LIST.size() <= 0)
                PlayerConstantsPL.SONGS_LIST = UtilFunctionsPL.listOfSongs(getApplicationContext());

            MediaItemPL currentSong = PlayerConstantsPL.SONGS_LIST.get(PlayerConstantsPL.SONG_NUMBER);
            // Must run before playSong: UpdateMetadata returns early while remoteControlClient is
            // null, but playSong then calls setPlaybackState on that client.
            if (currentVersionSupportLockScreenControlsPL)
                RegisterRemoteClient();

            // Playback starts before the first notification, and newNotification calls
            // startForeground. If playSong throws, the service is never put into the foreground.
            playSong(currentSong.getAudio(), currentSong);
            newNotification();

            //Song Change Event Listener
            PlayerConstantsPL.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    try {
                        // Blocks play/pause messages until playSong sees the new track actually
                        // playing.
                        flag_pause = 0;
                        flag_songChange = 1;

                        // Pausing first keeps the old track silent while the new source is loaded.
                        if (mp.isPlaying())
                            mp.pause();

                        // SONG_NUMBER is read when the message is handled and the message contents
                        // are ignored, so the sender must update SONG_NUMBER before sending.
                        MediaItemPL currentSong = PlayerConstantsPL.SONGS_LIST.get(PlayerConstantsPL.SONG_NUMBER);
                        String path = currentSong.getAudio();
                        // The notification is rebuilt before loading starts, so it shows the new
                        // title while the track is still buffering.
                        newNotification();
                        playSong(path, currentSong);

                        // Both UIs are refreshed after playSong. An exception here is caught
                        // below, after the new track has already been started.
                        Fragment_PL.changeUI();
                        ActivityPlayerPL.changeUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false hands the message on to the Handler's own handleMessage,
                    // which is not overridden here, so nothing more happens.
                    return false;
                }
            });

            //Play/Pause Event Listener
            PlayerConstantsPL.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Play/pause messages that arrive before the current track has started are
                    // dropped.
                    if (flag_pause == 1) {
                        String value = (String) msg.obj;

                        // Checked after the cast, so a message arriving after onDestroy changes
                        // nothing.
                        if (mp == null)
                            return false;

                        // msg.obj must be a String equal, ignoring case, to the play or pause
                        // label. Any other value changes nothing, but the notification is still
                        // rebuilt.
                        if (value.equalsIgnoreCase(getResources().getString(R.string.play))) {
                            // newNotification reads SONG_PAUSED to choose the visible button, so
                            // it must be updated before the rebuild below.
                            PlayerConstantsPL.SONG_PAUSED = false;
                            if (currentVersionSupportLockScreenControlsPL)
                                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                            // start resumes from the position where the player was paused. It does
                            // not restart the track.
                            mp.start();
                            isPaused = false;
                        } else if (value.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                            PlayerConstantsPL.SONG_PAUSED = true;

                            if (currentVersionSupportLockScreenControlsPL)
                                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                            mp.pause();

                            isPaused = true;
                        }
                        // The notification is rebuilt so its play/pause button matches the new
                        // SONG_PAUSED value.
                        newNotification();
                        try {
                            // Exceptions from either UI refresh are ignored, so the playback
                            // change stands even if a UI update fails.
                            Fragment_PL.changeButton();
                            ActivityPlayerPL.changeButton();
                        } catch (Exception e) {
                        }
                        Log.d("TAG", "TAG Pressed: " + value);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    private void newNotification() {
        // Both reads use SONG_NUMBER, not the song passed to playSong. An invalid index throws to
        // the caller, where the surrounding catch blocks absorb it.
        String songName = PlayerConstantsPL.SONGS_LIST.get(PlayerConstantsPL.SONG_NUMBER).getName();
        String artistName = PlayerConstantsPL.SONGS_LIST.get(PlayerConstantsPL.SONG_NUMBER).getArtist();

        // Compact and expanded layouts receive the same five button bindings and the same texts.
        // The expanded one is attached only when supported.
        RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from API 26, so only this branch builds with a channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed ID makes every rebuild reuse the same channel.
            final String CHANNEL_ID = "my_channel_00";
            CharSequence name = getString(R.string.app_name);
            // Low importance keeps the notification silent for every track change.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            // Tapping the notification opens ActivityPlayerPL. CLEAR_TOP with SINGLE_TOP brings an
            // existing instance to the front instead of stacking a new one.
            Intent notificationIntent = new Intent(this, ActivityPlayerPL.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_music)
                    .setContentTitle(songName)
                    .setContentIntent(pendingIntent)
                    .setChannelId(CHANNEL_ID).build();

            // The channel must exist before startForeground posts a notification on API 26 and
            // above. Creating it again with the same ID on each call leaves the existing channel
            // in place.
            notificationManager.createNotificationChannel(mChannel);

        } else {

            Intent notificationIntent = new Intent(this, ActivityPlayerPL.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // Below API 26 the compat builder is used and no channel is needed.
            notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_music)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(songName)
                    .build();
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Buttons are bound before the layouts are attached, so the replacement views are complete
        // when startForeground posts them.
        setListeners(simpleContentView);
        setListeners(expandedView);

        // The custom layouts set after build() replace whatever content the builder produced.
        notification.contentView = simpleContentView;
        // When the expanded layout is unsupported, bigContentView is left as the builder produced
        // it.
        if (currentVersionSupportBigNotification) {
            notification.bigContentView = expandedView;
        }

        // Exactly one of play and pause is visible in each layout, and it always mirrors
        // SONG_PAUSED.
        if (PlayerConstantsPL.SONG_PAUSED) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);

            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);

            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }

        // The title goes into textSongName and the artist into textAlbumName in both layouts.
        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, artistName);

        if (currentVersionSupportBigNotification) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, artistName);
        }

        // Ongoing notifications cannot be swiped away, so the only way to close playback from the
        // notification is its delete button.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Runs on every track change and play/pause. Each call keeps the service in the foreground
        // and replaces the notification under NOTIFICATION_ID.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Binds the previous, delete, pause, next and play buttons of one layout to broadcasts. It is
     * called once for each layout.
     */
    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);

        // All five requests use code 0 but carry different actions, so they stay distinct
        // PendingIntents and do not overwrite each other.
        PendingIntent pPrevious = PendingIntent.getBroadcast(
                getApplicationContext(), 0, getIntentForNotification(NOTIFY_PREVIOUS),
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pPrevious);

        PendingIntent pDelete = PendingIntent.getBroadcast(
                getApplicationContext(), 0, getIntentForNotification(NOTIFY_DELETE),
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, pDelete);

        PendingIntent pPause = PendingIntent.getBroadcast(
                getApplicationContext(), 0, getIntentForNotification(NOTIFY_PAUSE),
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pPause);

        PendingIntent pNext = PendingIntent.getBroadcast(
                getApplicationContext(), 0, getIntentForNotification(NOTIFY_NEXT),
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, pNext);

        PendingIntent pPlay = PendingIntent.getBroadcast(
                getApplicationContext(), 0, getIntentForNotification(NOTIFY_PLAY),
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, pPlay);

    }

    /**
     * The explicit class makes the broadcast reach NotificationBroadcastPL, and the action tells
     * it which button was pressed.
     */
    @NonNull
    private Intent getIntentForNotification(@NonNull String action) {
        // The action is the only thing that tells the receiver which button was pressed. The
        // intent carries no extras.
        Intent intent = new Intent(action);
        intent.setClass(this, NotificationBroadcastPL.class);
        return intent;
    }

    @Override
    public void onDestroy() {
        // Nulling the static player makes the progress and play/pause handlers return early from
        // then on. The call listener and the progress timer end with the service.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The listener is null if playSong never ran. Unregistering stops call events from
        // reaching a released player.
        if (mgr != null && phoneStateListener != null)
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Cancelling stops all scheduled MainTasks. Messages already posted still reach the
        // handler and are stopped by its null check.
        timer.cancel();
        if (mp != null) {
            // stop, then release to free the player's resources, then null so the static handlers
            // and other classes see that playback is gone.
            mp.stop();
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    /**
     * A local copy takes precedence over streaming. It is looked up as "<song name>.mp3" in the
     * dot-prefixed folder under external storage. The local copy is prepared synchronously and the
     * remote path asynchronously.
     */
    @SuppressLint("NewApi")
    private void playSong(String path, MediaItemPL song) {

        // Lock-screen metadata and state are set to playing before loading starts, even if loading
        // later fails.
        if (currentVersionSupportLockScreenControlsPL) {
            UpdateMetadata(song);
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }

        File root = new File(Environment.getExternalStorageDirectory(), "." + Constants.folderName);
        File file = new File(root, song.getName() + ".mp3");
        Log.d("TAG", root.getAbsolutePath());
        Log.d("TAG", String.valueOf(file.exists()));
        Log.d("TAG", "SONG TITLE: " + song.getName());
        // Every playSong call logs a "Song" analytics event with the title, including track
        // changes and service restarts.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("title", song.getName());
        mFirebaseAnalytics.logEvent("Song", bundle);
        // The loading dialog opens before every attempt. It closes on a successful start, on a
        // timeout, or when there is no connection.
        ActivityPlayerPL.dialog_start();
        // flag_pause and the progress timer are set only when start() really leaves the player
        // playing. Otherwise the loading dialog stays open.
        if (file.exists()) {
            try {
                // reset returns the player to its idle state, which setDataSource requires when a
                // previous track is still loaded.
                mp.reset();
                mp.setDataSource(file.toString());
                mp.prepare();
                mp.start();
                if (mp.isPlaying()) {
                    flag_pause = 1;
                    // With a delay of 0 and a period of 100 ms, progress updates start at once and
                    // arrive about ten times per second.
                    timer.scheduleAtFixedRate(new MainTask(), 0, 100);
                    ActivityPlayerPL.dialog_stop();
                }
            } catch (Exception e) {
            }
        } else if (utils.isConnectingToInternet()) {
            try {
                // Created on the main thread, so the network-check result and the MediaPlayer
                // setup below also run there.
                @SuppressLint("HandlerLeak") Handler checkBytes = new Handler() {
                    public void handleMessage(Message msg) {
                        // Any result other than 1 from the 10000 ms network check counts as a
                        // timeout: the dialog is closed and a timeout toast is shown.
                        if (msg.what != 1) {
                            try {
                                ActivityPlayerPL.dialog_stop();
                                Utilities.Toast(SongServicePL.this,
                                        getResources().getString(R.string.msg_timeout));
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                // The player is reset again because the network check may finish
                                // after another track was loaded.
                                mp.reset();
                                mp.setDataSource(path);
                                // prepareAsync returns at once. Playback starts only in
                                // onPrepared.
                                mp.prepareAsync();

                                // This runs on the main thread, and the player was created there.
                                // onPrepared is delivered through that thread's looper, so it
                                // cannot fire before this listener is attached.
                                mp.setOnPreparedListener(new OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // The parameter shadows the static field. It is the same
                                        // player that prepareAsync was called on.
                                        mp.start();
                                        if (mp.isPlaying()) {
                                            flag_pause = 1;
                                            timer.scheduleAtFixedRate(new MainTask(), 0, 100);
                                            ActivityPlayerPL.dialog_stop();
                                        }
                                    }
                                });


                                mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                                    @Override
                                    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                                        Utilities.Log("BUFFERED : " + i);
                                        // While a video is playing, audio is paused as soon as any
                                        // buffering progress is reported.
                                        if (ActivityPlayerPL.vid_isPlaying && i > 0)
                                            ControlsPL.pauseControl(SongServicePL.this);
                                    }
                                });
                            } catch (Exception e) {
                                // A failure while setting up the stream stops the service instead
                                // of leaving it idle.
                                if (UtilFunctionsPL.isServiceRunning(SongServicePL.class.getName(),
                                        getApplicationContext())) {

                                    // Stopping the service runs onDestroy, which cancels the timer
                                    // and releases the player.
                                    Intent stopIntent = new Intent(getApplicationContext(), SongServicePL.class);
                                    stopService(stopIntent);
                                }

                            }
                        }
                    }
                };
                // Runs the network check with a 10000 ms limit and reports the result to
                // checkBytes as msg.what, where 1 means reachable.
                Utilities.isNetworkAvailable(checkBytes, 10000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No local copy and no connection: nothing is loaded, so the dialog is closed and the
            // no-internet message is shown.
            ActivityPlayerPL.dialog_stop();
            Utilities.Toast(this, getResources().getString(R.string.msg_internet));
        }

        // One listener per service, removed in onDestroy. Ringing pauses playback and records
        // it in pausedForCall, and idle resumes only when pausedForCall is 1. An answered incoming
        // call (ringing, then off-hook) therefore resumes after hang-up, while an outgoing call
        // (off-hook only) stays paused.
        if (phoneStateListener == null) phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    // Playback is paused only if something is playing, so pausedForCall is set
                    // only when this service caused the pause.
                    if (mp != null && mp.isPlaying()) {
                        mp.pause();
                        pausedForCall = 1;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (pausedForCall == 1) {
                        // Only a pause caused by a ringing call is resumed. The flag is then
                        // cleared in every case.
                        mp.start();
                    }
                    pausedForCall = 0;
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // An off-hook state alone does not set pausedForCall, so going idle afterwards
                    // does not resume.
                    if (mp != null && mp.isPlaying()) {
                        mp.pause();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Registers the same listener object on every playSong call, and onDestroy unregisters it.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null)
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @SuppressLint("NewApi")
    private void RegisterRemoteClient() {
        // The media-button receiver target is built from NotificationBroadcastPL's ComponentName()
        // method.
        remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcastPL().ComponentName());
        try {
            // The receiver and client are registered only once per service. The transport flags
            // below are reapplied on every call.
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            // These flags decide which transport buttons the lock screen shows: play, pause,
            // play/pause, next, previous and stop.
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the Timer thread and only posts message 0, so every player access stays on the main
     * thread.
     */
    private class MainTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Focus is requested in UpdateMetadata, but no focus change pauses or ducks playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Artwork is cached in the cache directory as "<song name>.jpg". On a cache miss, title and
     * artist are applied only later, together with the downloaded artwork in RemoteControl.
     */
    @SuppressLint("NewApi")
    private void UpdateMetadata(MediaItemPL songResult) {
        // Returns early when the client is not registered, so no metadata or audio focus request
        // is made.
        if (remoteControlClient == null) return;
        // Passing true starts from empty metadata, so the previous track's artwork and text are
        // cleared.
        metadataEditor = remoteControlClient.editMetadata(true);
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, songResult.getArtist());

        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, songResult.getName());
        final ContextWrapper contextWrapper = new ContextWrapper(getBaseContext());
        File directory = contextWrapper.getCacheDir();
        // The cache file name is the song name plus ".jpg", the same name save_image writes.
        String strPath = songResult.getName() + ".jpg";
        File file = new File(directory, strPath);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap myImage = BitmapFactory.decodeFile(directory
                    + "/" + strPath, options);
            // apply commits artist, title and artwork together. On a cache miss the editor stays
            // open until RemoteControl applies it.
            metadataEditor.putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, myImage);
            metadataEditor.apply();
        } else {
            // Artwork not cached yet: download it in the background
            RemoteControl remoteControl = new RemoteControl();
            // Runs with no arguments. The artwork URL is read from the list inside doInBackground.
            remoteControl.execute();
        }
        // Focus changes are delivered to onAudioFocusChange, which takes no action.
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }


    /**
     * Reads SONG_NUMBER again in both the background step and onPostExecute. If the song changes
     * in between, the artwork and cache name follow the newer index.
     */
    public class RemoteControl extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // The song's getBG value is used as the artwork URL. A malformed URL or an I/O
                // failure returns null.
                URL url = new URL(PlayerConstantsPL.SONGS_LIST.get(PlayerConstantsPL.SONG_NUMBER).getBG());
                return BitmapFactory.decodeStream(url.openConnection().getInputStream());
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
                // A null bitmap writes no cache file, so the next UpdateMetadata for that name
                // downloads it again.
                save_image(PlayerConstantsPL.SONGS_LIST.get(PlayerConstantsPL.SONG_NUMBER).getName(), bitmap);
                // Adds the artwork to the editor UpdateMetadata opened, then applies it together
                // with the title and artist stored there.
                metadataEditor.putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
                metadataEditor.apply();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The file name must match the lookup in UpdateMetadata for the cache to be hit. JPEG quality
     * 100 keeps the cached artwork at full quality.
     */
    public void save_image(String strName, Bitmap myImage) {
        // The app's cache directory is used, the same one UpdateMetadata reads.
        final ContextWrapper contextWrapper = new ContextWrapper(getBaseContext());
        File directory = contextWrapper.getCacheDir();
        String strPath = strName + ".jpg";
        File myImageFile = new File(directory, strPath);
        // No artwork was downloaded: no cache file, so a later lookup tries the download again
        if (myImage == null)
            return;
        try {
            // FileOutputStream replaces any existing file with the same name, so new artwork
            // overwrites the cached copy.
            FileOutputStream fos = new FileOutputStream(myImageFile);
            myImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
