/*
 * Tests the my-music screen and holds the static helpers that the playlist and other tests import.
 * SONGS fixes the song data, and song(i) turns it into a Class_Playlist_Item. file and downloaded
 * give the path where a download is expected. open reaches FragmentActivity_BM once both tab lists
 * exist. The small probes read dialogs, shared text, notification buttons, DownloadManager
 * requests, phone call states, and services that were started or stopped. setUpDevice has to run
 * before anything plays, because it fixes the device id and the length every media source reports.
 */
package com.sydenex.cokestudiopk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.db_helper.Class_Playlist_Item;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The my-music screen (FragmentActivity_BM): its two tabs, their titles per language, the
 * navigation menu and back. Also the steps the playlist and downloads tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    // Songs of the stub server's first season: code, name, artist
    static final String[][] SONGS = {{"101", "River Song", "Ali Raza"}, {"102", "Night Bloom", "Sara Khan"},
            {"103", "Open Road", "Ali Raza & Sara Khan"}};

    // A device with an id that can decode the stub's media
    @Before
    public void device() {
        // The body lives in setUpDevice so that PlaylistTest can run the same setup from its own
        // @Before.
        setUpDevice();
    }

    static void setUpDevice() {
        // Writes a fixed ANDROID_ID into secure settings, so the app always reads the same device
        // id.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // MediaInfo(30000, 0) gives every data source a 30000 ms duration and no preparation
        // delay, so songs are ready at once and the seek bars' maximum is 30000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // Song i of SONGS with the stub server's fields, as the songs screen hands it to the app's
    // database classes (Add_Song) when it adds a song to the playlist or the downloads.
    static Class_Playlist_Item song(int i) {
        // Every URL is built from Constants.host and the song code. For example, song(1) has code
        // "102" and the download URL host + "download/102.mp3". The last argument is the share
        // template whose placeholders the app fills in.
        String code = SONGS[i][0];
        String url = Constants.host;
        return new Class_Playlist_Item(code, SONGS[i][1], SONGS[i][2], "4:12", url + "img/song_" + code + ".jpg",
                url + "img/song_bg_" + code + ".jpg", url + "tracks/" + code + "/stream", url + "video/" + code + ".mp4",
                url + "download/" + code + ".mp3", url + "page/lyrics_" + code + ".html",
                "Listen to {song_title} by {artist_name}: {audio} Video: {video} Get the app: {app_url}");
    }

    // The song's file in the hidden download folder, where DownloadManager puts it
    static File file(int i) {
        // For song 1 this gives "." + folderName + "/Night Bloom.mp3" under external storage;
        // PlayerTest checks that this folder ends in ".CokeStudio".
        return new File(Environment.getExternalStorageDirectory(), "." + Constants.folderName + "/" + SONGS[i][1] + ".mp3");
    }

    /**
     * Creates the parent folders and then an empty file at that path, which makes the app treat
     * the song as already downloaded. Download all then skips it.
     */
    static File downloaded(int i) throws IOException {
        File file = file(i);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    // Starts the app in the given language row and presses the dashboard's playlist button
    static FragmentActivity_BM open(int language) {
        // The dashboard is built first because the screen is only reachable through its playlist
        // button.
        return open(AppRun.dashboard(language));
    }

    static FragmentActivity_BM open(ActivityDashboard dashboard) {
        dashboard.findViewById(R.id.btn_playlist).performClick();
        FragmentActivity_BM screen = AppRun.follow(FragmentActivity_BM.class);
        // The wait ends when the static list views of both tab fragments are non-null. Callers
        // read Fragment_PL and Fragment_DL directly right after this returns.
        AppRun.waitFor("both tabs", () -> Fragment_PL.mediaListView != null && Fragment_DL.mediaListView != null);
        return screen;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void waitForText(View parent, int id, String text) {
        AppRun.waitFor(text, () -> text.equals(text(parent, id)));
    }

    static void confirm() {
        // Clicks OK on the most recent dialog, which is how the app's confirm prompts for download
        // all and removal are accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    // The text the app shares through the chooser it starts
    static String shared() {
        Intent chooser = AppRun.nextStarted();
        // The started intent is a chooser. The actual share intent is wrapped inside its
        // EXTRA_INTENT, and that inner intent carries the text.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    // Presses a button of a service's notification, as shown by the system
    static void press(int notification, int button) {
        // The test looks up the notification the service posted under the given id.
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(notification);
        // The notification's RemoteViews are inflated into a throwaway FrameLayout, and the
        // button's click fires the intent that the app attached to it.
        shown.contentView.apply(app(), new FrameLayout(app())).findViewById(button).performClick();
        // The condition is always true, so the wait ends at its first check; its label says it is
        // there for the broadcast the click sends.
        AppRun.waitFor("the broadcast", () -> true);
    }

    // The files the app asked DownloadManager for
    static Set<String> requested() {
        Set<String> files = new HashSet<>();
        Cursor downloads = ((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        while (downloads.moveToNext()) {
            // Only the path of each local URI is kept, so it can be compared with
            // file(i).getPath(). The Set also ignores queue order.
            files.add(Uri.parse(downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
        }
        return files;
    }

    // The phone's call state changes, as the system reports it to the app
    static void call(int state) {
        // Setting the call state on the shadow is how the change reaches the app's call-state
        // listener.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    static String started() {
        // Gives the class name of the next started intent's component, for checks such as which
        // screen a button opened.
        return AppRun.nextStarted().getComponent().getClassName();
    }

    static String stopped() {
        // Gives the class name of the next service the app asked to stop.
        return shadowOf(app()).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void twoTabsAndASongAddedOnTheSongsScreenInThePlaylist() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        ActivitySongs songs = SongsTest.songs(dashboard);
        // Row 1 of the songs screen, Night Bloom, is added to the playlist through its row menu
        // before the my-music screen opens.
        SongsTest.menu(songs, 1, "Add to playlist");
        FragmentActivity_BM screen = open(dashboard);
        AppRun.waitFor("the playlist", () -> Fragment_PL.mediaListView.getCount() == 1);
        assertEquals("Night Bloom", text(Fragment_PL.mediaListView.getChildAt(0), R.id.tv_song_name));

        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals("Playlist", pager.getAdapter().getPageTitle(0));
        assertEquals("Downloads", pager.getAdapter().getPageTitle(1));
        // Switching to the downloads tab leaves season_select at "Season -1".
        pager.setCurrentItem(1);
        assertEquals("Season -1", Utilities.loadData(screen, "season_select"));
    }

    // After a rotation, the downloads tab lists what download all has just added
    @Test
    public void afterARotationTheDownloadsTabListsNewDownloads() {
        // The song goes straight into the playlist database before the app starts, so the playlist
        // tab has one row from the first draw.
        new Class_DatabaseHandler_Playlist(app()).Add_Song(song(0));
        AppRun.dashboard(0).findViewById(R.id.btn_playlist).performClick();
        // The activity is built from the recorded intent, and recreate() stands for a rotation.
        // Both tabs therefore exist before download all adds anything.
        FragmentActivity_BM screen = Robolectric.buildActivity(FragmentActivity_BM.class, AppRun.nextStarted()).setup().recreate().get();
        AppRun.waitFor("the playlist", () -> Fragment_PL.mediaListView.getCount() == 1);
        screen.findViewById(R.id.btn_dl_all).performClick();
        confirm();
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The downloads tab was created before the download was added, yet it must list the new
        // download once it is shown.
        AppRun.waitFor("the download in the list", () -> Fragment_DL.mediaListView.getCount() == 1);
    }

    @Test
    public void frenchTitlesMenuAndBack() {
        // Language row 1 gives French titles and menu labels.
        ActivityDashboard dashboard = AppRun.dashboard(1);
        FragmentActivity_BM screen = open(dashboard);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals("Téléchargements", pager.getAdapter().getPageTitle(1));
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());

        // From the my-music screen, the menu lists the gallery and leaves out the schedule.
        AppRun.checkMenu(open(dashboard),
                new String[]{"Chansons", "Playlist", "Artistes", "Galerie Musique", "Retrouvez-nous"},
                new int[]{R.drawable.menu_songs, R.drawable.menu_playlist, R.drawable.menu_artists, R.drawable.menu_gallery, R.drawable.menu_follow_us},
                ActivitySongs.class, FragmentActivity_BM.class, FragmentActivityArtists.class, ActivityGallery.class, ActivityFollowUs.class);
    }
}
