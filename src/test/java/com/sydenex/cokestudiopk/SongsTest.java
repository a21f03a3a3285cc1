/*
 * Exercises the songs screen from AppRun's dashboard: each test opens it and waits for the full
 * ALL list before acting. Helpers read the list through its adapter and tap rows and row menus.
 * Robolectric records started services rather than running them, so play starts SongService
 * through AppRun. Playback is then observed through the static SongService.mp, the PlayerConstants
 * flag, the mini player bar and the foreground notification. The before hook fixes every track's
 * length, which the progress, auto-advance and wrap-around timings depend on. Constants URL
 * overrides are restored in finally blocks.
 */
package com.sydenex.cokestudiopk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Downloads;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.song_helper.util.MediaItem;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstants;
import com.sydenex.cokestudiopk.support.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The songs screen: the season's songs, categories, search, the row menu and playback through
 * SongService with the mini player bar and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    // English, season 1, country PK in stubs/data/songs.tsv
    static final String ALL = "[River Song, Night Bloom, Open Road, Strings of Rain, Old Bazaar, Late Train, Quiet Hours]";

    /**
     * MediaInfo(30000, 0) sets a 30000 ms duration and no preparation delay, so a started song
     * reaches isPlaying without extra clock time.
     */
    @Before
    public void media() {
        // The stub server's audio is 30 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /**
     * Waiting for the exact ALL text means the returned screen has the whole English season-one
     * list, in order.
     */
    static ActivitySongs songs(ActivityDashboard dashboard) {
        dashboard.findViewById(R.id.btn_songs).performClick();
        ActivitySongs songs = AppRun.follow(ActivitySongs.class);
        AppRun.waitFor("the season's songs", () -> names(songs).equals(ALL));
        return songs;
    }

    /**
     * The adapter can be null before anything loads; the loop guard then yields "[]", which the
     * offline test expects. The List.toString format is what ALL is compared against.
     */
    static String names(Activity songs) {
        ListView list = songs.findViewById(R.id.listViewMusic);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((MediaItem) list.getAdapter().getItem(i)).getName());
        }
        return names.toString();
    }

    // Taps a row and runs the SongService it starts until the song plays.
    static SongService play(Activity songs, int row) {
        // performItemClick fires the list's item listener, which asks for SongService;
        // AppRun.startService then creates and runs that service.
        shadowOf((ListView) songs.findViewById(R.id.listViewMusic)).performItemClick(row);
        SongService service = AppRun.startService(SongService.class);
        AppRun.waitFor("the song to play", () -> SongService.mp.isPlaying());
        return service;
    }

    static String bar(Activity songs) {
        return ((TextView) songs.findViewById(R.id.textNowPlaying)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    // Opens a row's menu and picks the item with the given title; returns the titles offered.
    static List<String> menu(Activity songs, int row, String pick) {
        ListView list = songs.findViewById(R.id.listViewMusic);
        // Idles the main looper first so the list has laid out its child views; getChildAt counts
        // only laid-out rows.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(row).findViewById(R.id.iv_arrowz).performClick();
        // The arrow opens a PopupWindow whose content is a ListView of titles; the latest popup is
        // the one just shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(items.getAdapter().getItem(i).toString());
        }
        if (pick != null) {
            // With pick null the menu is only read, not acted on.
            shadowOf(items).performItemClick(titles.indexOf(pick));
        }
        return titles;
    }

    static String url(String path) {
        return Constants.host + path;
    }

    static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void menuOpensEachScreenAndBackCloses() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        ActivitySongs songs = songs(dashboard);
        click(songs, R.id.btn_back);
        assertTrue(songs.isFinishing());
        // The songs screen's own menu leaves out Songs and offers the other five screens.
        AppRun.checkMenu(songs(dashboard),
                new String[]{"Playlist", "Artists", "Gallery", "Schedule", "Follow Us"},
                new int[]{R.drawable.menu_playlist, R.drawable.menu_artists, R.drawable.menu_gallery, R.drawable.menu_schedule, R.drawable.menu_follow_us},
                FragmentActivity_BM.class, FragmentActivityArtists.class, ActivityGallery.class, FragmentActivity_Schedule.class, ActivityFollowUs.class);
    }

    @Test
    public void theSeasonsSongsShowByCategoryAndSearch() {
        ActivitySongs songs = songs(AppRun.dashboard(0));
        // The selected category label turns red and the others white; category 1, selected on
        // opening, shows every song.
        int red = songs.getResources().getColor(R.color.text_red);
        int white = songs.getResources().getColor(R.color.text_white);
        assertEquals(red, color(songs, R.id.txt_cat_1));

        click(songs, R.id.txt_cat_2);
        assertEquals("[River Song, Open Road]", names(songs));
        assertEquals(red, color(songs, R.id.txt_cat_2));
        assertEquals(white, color(songs, R.id.txt_cat_1));

        click(songs, R.id.txt_cat_1);
        ((EditText) songs.findViewById(R.id.et_search)).setText("SARA");
        AppRun.waitFor("songs by Sara Khan", () -> names(songs).equals("[Night Bloom, Open Road]"));
        assertEquals(View.VISIBLE, songs.findViewById(R.id.btn_cross).getVisibility());

        // The cross empties the field, brings back ALL and hides itself again.
        click(songs, R.id.btn_cross);
        AppRun.waitFor("every song again", () -> names(songs).equals(ALL));
        assertEquals("", ((EditText) songs.findViewById(R.id.et_search)).getText().toString());
        assertEquals(View.INVISIBLE, songs.findViewById(R.id.btn_cross).getVisibility());
    }

    @Test
    public void eachCategoryLabelShowsItsCategory() {
        ActivitySongs songs = songs(AppRun.dashboard(0));
        int[] labels = {R.id.txt_cat_2, R.id.txt_cat_3, R.id.txt_cat_4, R.id.txt_cat_5, R.id.txt_cat_6, R.id.txt_cat_7, R.id.txt_cat_8};
        List<String> shown = new ArrayList<>();
        // Each click replaces the filter rather than adding to it, so every entry lists one
        // category, and a category with no song gives "[]".
        for (int label : labels) {
            click(songs, label);
            shown.add(names(songs));
        }
        // Originals 6, covers 2, big break 5, mashups 7, throwbacks 3, christmas 8, unplugged 9
        assertEquals("[[River Song, Open Road], [Night Bloom], [Strings of Rain], [Late Train], [Old Bazaar], [], [Quiet Hours]]",
                shown.toString());
    }

    @Test
    public void theListStaysForOfflineUseOnceLoaded() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be switched off (null) and back on later in the
        // same test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dashboard.findViewById(R.id.btn_songs).performClick();
        ActivitySongs first = AppRun.follow(ActivitySongs.class);
        // Offline with nothing loaded before, the screen shows the internet message and an empty
        // list.
        assertEquals(dashboard.getString(R.string.msg_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", names(first));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        songs(dashboard);
        // After one online load, an offline visit shows ALL straight away with no wait, so the
        // list must have been kept on the device.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dashboard.findViewById(R.id.btn_songs).performClick();
        assertEquals(ALL, names(AppRun.follow(ActivitySongs.class)));
    }

    @Test
    public void aFailedLoadShowsTheServersMessageAndIsTriedAgainNextTime() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        String songsUrl = Constants.songs_url;
        // An unknown path makes the reply carry the "Unknown request" message that the test waits
        // for.
        Constants.songs_url = Constants.host + "api/none";
        try {
            dashboard.findViewById(R.id.btn_songs).performClick();
            ActivitySongs failed = AppRun.follow(ActivitySongs.class);
            AppRun.waitFor("the server's message", () -> "Unknown request".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(failed.pDialog.isShowing());
        } finally {
            Constants.songs_url = songsUrl;
        }
        // The final songs call waits for ALL, so the failed reply did not block the next load.
        songs(dashboard);
    }

    @Test
    public void aRowsMenuAddsToThePlaylistShowsTheVideoDownloadsAndShares() {
        ActivitySongs songs = songs(AppRun.dashboard(0));
        // Row 1 is Night Bloom, song code 102; the menu offers these four items in this order.
        assertEquals("[Add to playlist, Video, Download, Share]", menu(songs, 1, "Add to playlist").toString());
        assertEquals(songs.getString(R.string.playlist_added), ShadowToast.getTextOfLatestToast());
        assertEquals("102", new Class_DatabaseHandler_Playlist(songs).Get_Songs().get(0).getSongCode());

        menu(songs, 1, "Video");
        // nextStarted gives the next intent the screen started; the video extra is the host plus
        // video/<code>.mp4.
        Intent video = AppRun.nextStarted();
        assertEquals(ActivityVideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals(url("video/102.mp4"), video.getStringExtra("key_video"));

        menu(songs, 1, "Download");
        DownloadManager downloads = (DownloadManager) songs.getSystemService(Context.DOWNLOAD_SERVICE);
        // Reads the request enqueued with the DownloadManager; the file is named after the song
        // under a .CokeStudio folder, and the song is also recorded in the downloads table.
        Cursor request = downloads.query(new DownloadManager.Query());
        request.moveToFirst();
        assertEquals(url("download/102.mp3"), request.getString(request.getColumnIndex("uri")));
        assertTrue(request.getString(request.getColumnIndex("local_uri")).endsWith("/.CokeStudio/Night Bloom.mp3"));
        assertEquals("102", new Class_DatabaseHandler_Downloads(songs).Get_Songs().get(0).getSongCode());

        menu(songs, 1, "Share");
        // Share starts a chooser, so the shared text is on the intent wrapped in EXTRA_INTENT.
        Intent share = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen to Night Bloom by Sara Khan: https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/102"
                + " Video: " + url("video/102.mp4") + " Get the app: http://shortlink.example/app", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRowPlaysThroughSongServiceWithTheMiniPlayerBar() {
        ActivitySongs songs = songs(AppRun.dashboard(0));
        // The bar stays GONE until a song plays.
        assertEquals(View.GONE, songs.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        play(songs, 0);
        assertEquals(View.VISIBLE, songs.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        assertEquals("River Song - Ali Raza", bar(songs));

        // Advancing the main looper clock 6 s moves the player 6 s into the 30 s song: elapsed
        // reads 00:06, total 00:30 and progress 6/30 = 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppRun.waitFor("the progress", () -> ((TextView) songs.findViewById(R.id.textBufferDuration)).getText().toString().equals("00:06"));
        assertEquals("00:30", ((TextView) songs.findViewById(R.id.textDuration)).getText().toString());
        assertEquals(20, ((ProgressBar) songs.findViewById(R.id.progressBar)).getProgress());

        // Pause and play swap which of the two buttons is visible.
        click(songs, R.id.btnPause);
        AppRun.waitFor("the pause", () -> !SongService.mp.isPlaying());
        assertEquals(View.VISIBLE, songs.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, songs.findViewById(R.id.btnPause).getVisibility());
        click(songs, R.id.btnPlay);
        AppRun.waitFor("the song again", () -> SongService.mp.isPlaying());
        assertEquals(View.VISIBLE, songs.findViewById(R.id.btnPause).getVisibility());

        // Next moves from row 0 to row 1 and Previous back; the bar shows name - artist.
        click(songs, R.id.btnNext);
        AppRun.waitFor("the next song", () -> bar(songs).equals("Night Bloom - Sara Khan") && SongService.mp.isPlaying());
        click(songs, R.id.btnPrevious);
        AppRun.waitFor("the previous song", () -> bar(songs).equals("River Song - Ali Raza") && SongService.mp.isPlaying());

        click(songs, R.id.btnStop);
        // Stop asks the app to stop SongService and hides the bar; Robolectric records the stop
        // request without destroying the service.
        assertEquals(SongService.class.getName(), shadowOf(songs.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, songs.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
    }

    @Test
    public void aCallPausesTheSongAndAStoppedServiceLetsGoOfThePlayerAndTheCalls() {
        ActivitySongs songs = songs(AppRun.dashboard(0));
        SongService service = play(songs, 0);
        click(songs, R.id.btnNext);
        AppRun.waitFor("the next song", () -> bar(songs).equals("Night Bloom - Sara Khan") && SongService.mp.isPlaying());
        // A ringing call pauses playback and the return to idle resumes it, so the service is
        // acting on call-state changes.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) songs.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppRun.waitFor("the pause", () -> !SongService.mp.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppRun.waitFor("the song again", () -> SongService.mp.isPlaying());

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The player is kept in a local so its state can still be read after the service is
        // destroyed.
        MediaPlayer player = SongService.mp;
        click(songs, R.id.btnStop);
        service.onDestroy(); // as the system does once the app has stopped it
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        // An idle call state after onDestroy must leave the player in END: the destroyed service
        // has released it and no longer acts on calls.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    // Clicks a button of the notification SongService shows now.
    static void notificationButton(SongService service, int id) {
        // The last foreground notification's RemoteViews are inflated into a throwaway FrameLayout
        // so a button can be clicked like an ordinary view.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Context context = RuntimeEnvironment.getApplication();
        notification.contentView.apply(context, new FrameLayout(context)).findViewById(id).performClick();
    }

    @Test
    public void theNotificationsButtonsControlPlayback() {
        ActivitySongs songs = songs(AppRun.dashboard(0));
        SongService service = play(songs, 0);
        // The notification title follows the current song name.
        assertEquals("River Song", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        notificationButton(service, R.id.btnPause);
        // A pause from the notification also sets the shared PlayerConstants.SONG_PAUSED flag.
        AppRun.waitFor("the pause", () -> !SongService.mp.isPlaying() && PlayerConstants.SONG_PAUSED);
        notificationButton(service, R.id.btnPlay);
        AppRun.waitFor("the song again", () -> SongService.mp.isPlaying());
        notificationButton(service, R.id.btnNext);
        AppRun.waitFor("the next song", () -> bar(songs).equals("Night Bloom - Sara Khan") && SongService.mp.isPlaying());
        assertEquals("Night Bloom", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        notificationButton(service, R.id.btnPrevious);
        AppRun.waitFor("the previous song", () -> bar(songs).equals("River Song - Ali Raza") && SongService.mp.isPlaying());

        // Delete stops the service; the stop request is polled because it is recorded only after
        // the click is handled.
        notificationButton(service, R.id.btnDelete);
        Intent[] stopped = new Intent[1];
        // A one-element array lets the lambda keep the stopped intent for the assertion after the
        // wait.
        AppRun.waitFor("the service to stop", () -> (stopped[0] = shadowOf(songs.getApplication()).getNextStoppedService()) != null);
        assertEquals(SongService.class.getName(), stopped[0].getComponent().getClassName());
    }

    @Test
    public void aFinishedSongMovesToTheNextAndTheListGoesRound() {
        ActivitySongs songs = songs(AppRun.dashboard(0));
        // Row 5 is Late Train, one before the last. Each 31 s idle passes the 30 s length, so
        // playback moves to Quiet Hours, then wraps to River Song; Previous from the first song
        // wraps back to the last.
        play(songs, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppRun.waitFor("the next song", () -> bar(songs).equals("Quiet Hours - Zain Ahmed") && SongService.mp.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppRun.waitFor("the first song", () -> bar(songs).equals("River Song - Ali Raza") && SongService.mp.isPlaying());
        click(songs, R.id.btnPrevious);
        AppRun.waitFor("the last song", () -> bar(songs).equals("Quiet Hours - Zain Ahmed") && SongService.mp.isPlaying());
    }

    /**
     * A device's equaliser. The host's answers only its number of bands (5), so this gives it a
     * level range of -15 to 15 dB and flat bands.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Robolectric asks for Equalizer parameter defaults as native-order byte buffers; the
         * parameter id is the first int of the request.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // Two shorts in millibels: the lower bound at byte 0 and the upper at byte 2.
                    return Optional.of(value.putShort(0, (short) -1500).putShort(2, (short) 1500));
                case Equalizer.PARAM_BAND_LEVEL:
                    // Two zero bytes give each band level 0, the flat setting; any other
                    // parameter, such as the band count, falls back to the superclass.
                    return Optional.of(value.limit(2));
                default:
                    return super.getDefaultParameter(parameter);
            }
        }
    }

    @Test
    @Config(shadows = DeviceEqualizer.class)
    public void theEqualiserHasOneControlPerBand() {
        ActivitySongs songs = songs(AppRun.dashboard(0));
        play(songs, 0);
        click(songs, R.id.btnMusicPlayer);
        // The Equilizer screen builds its layout in code; the group inside its first content child
        // holds the band controls, and non-SeekBar children such as labels are skipped.
        ViewGroup bands = (ViewGroup) ((ViewGroup) AppRun.follow(Equilizer.class).findViewById(android.R.id.content)).getChildAt(0);
        bands = (ViewGroup) bands.getChildAt(0);
        List<SeekBar> bars = new ArrayList<>();
        for (int i = 0; i < bands.getChildCount(); i++) {
            if (bands.getChildAt(i) instanceof SeekBar) {
                bars.add((SeekBar) bands.getChildAt(i));
            }
        }
        assertEquals(5, bars.size());
        // Each bar's progress is the level minus the -1500 minimum: the flat level 0 shows as
        // 1500, and progress 3000 becomes level 3000 - 1500 = 1500 on band 2.
        assertEquals(1500, bars.get(2).getProgress());
        bars.get(2).setProgress(3000);
        assertEquals(1500, Equilizer.mEqualizer.getBandLevel((short) 2));
    }
}
