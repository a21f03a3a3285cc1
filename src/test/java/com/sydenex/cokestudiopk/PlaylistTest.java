/*
 * Tests the playlist tab and the playback path behind it: Fragment_PL's rows, SongServicePL with
 * its static mp player, the bar Fragment_PL.linearLayoutPlayingSong, the full player
 * ActivityPlayerPL and the service's notification. Before each test the device is set up and three
 * songs are added in SONGS order, so rows 0 to 2 are River Song, Night Bloom and Open Road. row
 * waits for a drawn row and menu opens its arrow menu. play taps a row and then starts the service
 * itself, because Robolectric only records a service start. downloads and fetched read
 * DownloadManager requests back. A rating is stored under the song's code.
 */
package com.sydenex.cokestudiopk;

import static com.sydenex.cokestudiopk.MyMusicTest.app;
import static com.sydenex.cokestudiopk.MyMusicTest.confirm;
import static com.sydenex.cokestudiopk.MyMusicTest.shared;
import static com.sydenex.cokestudiopk.MyMusicTest.started;
import static com.sydenex.cokestudiopk.MyMusicTest.text;
import static com.sydenex.cokestudiopk.MyMusicTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Downloads;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.song_helper.adapter.MyCustomAdapterPL;
import com.sydenex.cokestudiopk.song_helper.service.SongServicePL;
import com.sydenex.cokestudiopk.support.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The playlist tab (Fragment_PL), its playback through SongServicePL, the full player
 * ActivityPlayerPL and the service's notification buttons.
 */
@RunWith(RobolectricTestRunner.class)
// A phone's screen, and its storage for downloads
@Config(qualifiers = "w360dp-h640dp")
public class PlaylistTest {

    // Three songs in the playlist, added with the app's own database class as the songs screen does
    @Before
    public void playlistOfThreeSongs() {
        // Runs first, so the device id and media lengths are in place before any song plays.
        MyMusicTest.setUpDevice();
        for (int i = 0; i < 3; i++) {
            new Class_DatabaseHandler_Playlist(app()).Add_Song(MyMusicTest.song(i));
        }
    }

    static View row(int position) {
        // Rows exist only after the list has laid them out. getChildAt counts from the first
        // visible row, which matches position while the list is at its top.
        AppRun.waitFor("row " + position, () -> Fragment_PL.mediaListView.getChildAt(position) != null);
        return Fragment_PL.mediaListView.getChildAt(position);
    }

    static void menu(int position, int item) {
        // The arrow opens the row's menu, and AppRun.menuItem then picks the entry by its id.
        row(position).findViewById(R.id.iv_arrowz).performClick();
        AppRun.menuItem(item);
    }

    // Taps the row and runs the service the tap starts until the song plays
    static View play(int position) {
        shadowOf(Fragment_PL.mediaListView).performItemClick(position);
        // The row tap only records a start of SongServicePL, so the service is created and started
        // here before polling its player.
        AppRun.startService(SongServicePL.class);
        AppRun.waitFor("the song to play", () -> SongServicePL.mp.isPlaying());
        // The bar that playback shows is returned, so tests can press its controls.
        return Fragment_PL.linearLayoutPlayingSong;
    }

    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    // The addresses the download requests fetch, in the order they were queued
    static List<String> fetched() {
        List<String> urls = new ArrayList<>();
        Cursor requests = ((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        while (requests.moveToNext()) {
            // Reads the URI column of every request in query order, so callers can compare it with
            // the songs' download URLs.
            urls.add(requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_URI)));
        }
        return urls;
    }

    @Test
    public void listsThePlaylistWithStarsAndSearches() {
        // Stores rating "3" under Night Bloom's code "102", so row 1 shows star 3 red and star 4
        // white.
        Utilities.saveData(app(), "102", "3");
        MyMusicTest.open(0);
        ListView list = Fragment_PL.mediaListView;
        assertEquals(3, list.getCount());
        assertEquals("Night Bloom", text(row(1), R.id.tv_song_name));
        assertEquals(R.drawable.star_red, shadowOf(row(1).findViewById(R.id.iv_star3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.star_white, shadowOf(row(1).findViewById(R.id.iv_star4).getBackground()).getCreatedFromResId());

        // "sara" matches two artists, Sara Khan and Ali Raza & Sara Khan. Open Road therefore
        // moves to row 1.
        Fragment_PL.et_search.setText("sara");
        AppRun.waitFor("the search", () -> list.getCount() == 2);
        assertEquals("Open Road", text(row(1), R.id.tv_song_name));
    }

    // The progress wheel of each wheel refresh waiting on the main looper
    static List<Object> refreshedWheels() {
        List<Object> wheels = new ArrayList<>();
        // Walks the main looper's pending message queue by reflection, from its mMessages head
        // through each message's next link.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            // Only messages whose callback class is nested in MyCustomAdapterPL are kept, and for
            // each the captured mWheel field is read.
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(MyCustomAdapterPL.class.getName())) {
                wheels.add(ReflectionHelpers.getField(m.getCallback(), "val$mWheel"));
            }
        }
        return wheels;
    }

    // Searching shows the rows again: each row's download wheel keeps one refresh
    @Test
    public void searchingAgainKeepsOneRefreshPerWheel() {
        MyMusicTest.open(0);
        ListView list = Fragment_PL.mediaListView;
        Fragment_PL.et_search.setText("sara");
        AppRun.waitFor("the search", () -> list.getCount() == 2);
        // Clearing the search redraws all three rows.
        Fragment_PL.et_search.setText("");
        AppRun.waitFor("all rows", () -> list.getCount() == 3 && row(2) != null);
        List<Object> wheels = refreshedWheels();
        // If any wheel had two pending refreshes, the set would be smaller than the list.
        assertEquals(new HashSet<>(wheels).size(), wheels.size());
    }

    @Test
    public void rowTapPlaysThroughSongServicePLWithTheBarsControls() {
        MyMusicTest.open(0);
        View bar = play(1);
        // The bar shows the name and artist joined by " - ".
        assertEquals("Night Bloom - Sara Khan", text(bar, R.id.textNowPlaying));

        bar.findViewById(R.id.btnPause).performClick();
        AppRun.waitFor("pause", () -> !SongServicePL.mp.isPlaying());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btnPlay).getVisibility());
        bar.findViewById(R.id.btnPlay).performClick();
        AppRun.waitFor("play", () -> SongServicePL.mp.isPlaying());
        bar.findViewById(R.id.btnNext).performClick();
        // The bar's next and previous buttons step through the playlist in row order.
        waitForText(bar, R.id.textNowPlaying, "Open Road - Ali Raza & Sara Khan");
        bar.findViewById(R.id.btnPrevious).performClick();
        waitForText(bar, R.id.textNowPlaying, "Night Bloom - Sara Khan");

        // Stop asks for SongServicePL to stop and hides the bar.
        bar.findViewById(R.id.btnStop).performClick();
        assertEquals(SongServicePL.class.getName(), MyMusicTest.stopped());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void removingFromTheRowMenuAsksThenRemovesTheSong() {
        MyMusicTest.open(0);
        menu(0, R.id.item_rem_playlist);
        // Removal happens only after the confirm dialog is accepted; it shows a toast and leaves
        // two songs in the database.
        confirm();
        assertEquals(app().getString(R.string.playlist_song_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(2, new Class_DatabaseHandler_Playlist(app()).Get_Songs().size());
        // The screen is started again after the removal, and the new list has two rows.
        AppRun.follow(FragmentActivity_BM.class);
        AppRun.waitFor("the shorter list", () -> Fragment_PL.mediaListView.getCount() == 2);
    }

    @Test
    public void thePlayingSongCannotBeRemoved() {
        MyMusicTest.open(0);
        play(1);
        ListView list = Fragment_PL.mediaListView;
        // A long press on the playing row, once confirmed, is refused with a toast and the
        // database keeps all three songs.
        list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 1);
        confirm();
        assertEquals("Song cannot be deleted while playing!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new Class_DatabaseHandler_Playlist(app()).Get_Songs().size());

        // The same long press on row 0, which is not playing, removes it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        confirm();
        assertEquals(2, new Class_DatabaseHandler_Playlist(app()).Get_Songs().size());
    }

    @Test
    public void downloadAllEnqueuesEachSongWithALinkNotYetDownloadedOnce() throws Exception {
        // An empty River Song file makes that song count as already downloaded.
        MyMusicTest.downloaded(0);
        ActivityDashboard dashboard = AppRun.dashboard(0);
        // Quiet Hours, whose download link is "none", found and added from the songs screen's row menu
        ActivitySongs songs = SongsTest.songs(dashboard);
        ((EditText) songs.findViewById(R.id.et_search)).setText("quiet");
        // The search narrows the songs screen to Quiet Hours, whose download link is "none",
        // before its row menu adds it as the fourth playlist song.
        AppRun.waitFor("the song", () -> SongsTest.names(songs).equals("[Quiet Hours]"));
        SongsTest.menu(songs, 0, "Add to playlist");
        FragmentActivity_BM screen = MyMusicTest.open(dashboard);
        assertEquals(4, Fragment_PL.mediaListView.getCount());
        screen.findViewById(R.id.btn_dl_all).performClick();
        confirm();
        // Of four songs, only Night Bloom and Open Road are queued: River Song already has its
        // file and Quiet Hours has no link. They are queued in playlist order, each to its
        // hidden-folder path.
        assertEquals(2, downloads().getRequestCount());
        assertEquals(Arrays.asList(MyMusicTest.song(1).getSongDownload(), MyMusicTest.song(2).getSongDownload()), fetched());
        assertEquals(new HashSet<>(Arrays.asList(MyMusicTest.file(1).getPath(), MyMusicTest.file(2).getPath())), MyMusicTest.requested());
        // Only the two queued songs are recorded in the downloads database.
        assertEquals(2, new Class_DatabaseHandler_Downloads(app()).Get_Songs().size());
    }

    @Test
    public void rowMenuDownloadsSharesAndPausesThePlaylistForTheVideo() {
        MyMusicTest.open(0);
        play(1);
        // The row menu's download queues just that song and records it under its name.
        menu(1, R.id.item_download);
        assertEquals(1, downloads().getRequestCount());
        assertEquals(Arrays.asList(MyMusicTest.song(1).getSongDownload()), fetched());
        assertEquals("Night Bloom", new Class_DatabaseHandler_Downloads(app()).Get_Songs().get(0).getSongName());

        menu(1, R.id.item_share);
        // The shared text starts with the filled template for Night Bloom.
        assertTrue(shared().startsWith("Listen to Night Bloom by Sara Khan: https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/102"));

        menu(1, R.id.item_video);
        // Opening the video from the row menu pauses the playlist service, and the started intent
        // carries the song's video URL.
        AppRun.waitFor("the song to pause", () -> !SongServicePL.mp.isPlaying());
        Intent video = AppRun.nextStarted();
        assertEquals(ActivityVideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals(MyMusicTest.song(1).getSongVideo(), video.getStringExtra("key_video"));
    }

    static ActivityPlayerPL player(int position) {
        MyMusicTest.open(0);
        // The thumbnail of the bar that play returns opens the full player.
        play(position).findViewById(R.id.iv_thumb).performClick();
        return AppRun.follow(ActivityPlayerPL.class);
    }

    @Test
    public void fullPlayerControlsAndSeeks() {
        ActivityPlayerPL player = player(0);
        View screen = player.getWindow().getDecorView();
        assertEquals("River Song", text(screen, R.id.textNowPlaying));
        player.findViewById(R.id.btnPause).performClick();
        AppRun.waitFor("pause", () -> !SongServicePL.mp.isPlaying());
        player.findViewById(R.id.btnPlay).performClick();
        AppRun.waitFor("play", () -> SongServicePL.mp.isPlaying());
        player.findViewById(R.id.btnNext).performClick();
        waitForText(screen, R.id.textNowPlaying, "Night Bloom");
        player.findViewById(R.id.btnBack).performClick();
        waitForText(screen, R.id.textNowPlaying, "River Song");
        // After stepping back, the wait also requires playback again, so the seek below acts on a
        // playing song.
        AppRun.waitFor("play", () -> SongServicePL.mp.isPlaying());

        SeekBar seek = player.findViewById(R.id.progressBar);
        AppRun.waitFor("the song's length", () -> seek.getMax() == 30000);
        // The seek sets the progress to 20000 ms and then sends a touch down, after which the
        // service's player must be at 20000 ms or later.
        seek.setProgress(20000);
        seek.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.waitFor("the seek", () -> SongServicePL.mp.getCurrentPosition() >= 20000);
    }

    @Test
    public void fullPlayerStarsSharesAndItsSongMenu() {
        ActivityPlayerPL player = player(1);
        player.findViewById(R.id.btn_star_4).performClick();
        // The fourth star stores "4" under Night Bloom's code "102".
        assertEquals("4", Utilities.loadData(app(), "102"));
        player.findViewById(R.id.btn_share).performClick();
        assertTrue(shared().startsWith("Listen to Night Bloom by Sara Khan"));

        player.findViewById(R.id.btn_song_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lyrics).performClick();
        Intent lyrics = AppRun.nextStarted();
        assertEquals(ActivityLyrics.class.getName(), lyrics.getComponent().getClassName());
        // The lyrics button starts ActivityLyrics with the song's lyrics URL under
        // KEY_SONG_LYRICS.
        assertEquals(MyMusicTest.song(1).getSongLyrics(), lyrics.getStringExtra("KEY_SONG_LYRICS"));
        player.findViewById(R.id.btn_song_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_playlist).performClick();
        // Night Bloom is already in the playlist from setup, so the menu's add only reports that.
        assertEquals(app().getString(R.string.playlist_already_added), ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.btn_song_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download).performClick();
        // The menu's download queues exactly one request, for Night Bloom's download URL.
        assertEquals(1, downloads().getRequestCount());
        assertEquals(Arrays.asList(MyMusicTest.song(1).getSongDownload()), fetched());
        assertEquals(1, new Class_DatabaseHandler_Downloads(app()).Get_Songs().size());

        player.findViewById(R.id.btn_video).performClick();
        AppRun.waitFor("the song to pause", () -> !SongServicePL.mp.isPlaying());
        // The player's video button pauses the song and starts ActivityVideoPlayer.
        assertEquals(ActivityVideoPlayer.class.getName(), started());
    }

    // A call pauses the song; once the user has stopped playback, the call's end starts nothing
    @Test
    public void aCallEndingAfterPlaybackStoppedStartsNothing() {
        MyMusicTest.open(0);
        shadowOf(Fragment_PL.mediaListView).performItemClick(0);
        SongServicePL service = AppRun.startService(SongServicePL.class);
        AppRun.waitFor("the song to play", () -> SongServicePL.mp.isPlaying());
        // The test moves to Night Bloom, so the song that the call interrupts is not the first
        // one.
        Fragment_PL.linearLayoutPlayingSong.findViewById(R.id.btnNext).performClick();
        waitForText(Fragment_PL.linearLayoutPlayingSong, R.id.textNowPlaying, "Night Bloom - Sara Khan");
        // A ringing call pauses playback at once.
        MyMusicTest.call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(SongServicePL.mp.isPlaying());

        Fragment_PL.linearLayoutPlayingSong.findViewById(R.id.btnStop).performClick();
        // onDestroy is called directly, because the stop request is only recorded. The idle report
        // that follows has no assertion: the test passes as long as the call's end raises nothing
        // once the service is gone.
        service.onDestroy();
        MyMusicTest.call(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void notificationButtonsControlSongServicePL() {
        MyMusicTest.open(0);
        View bar = play(0);
        // The service posts its notification under id 1113, and each press works through the
        // button's own intent.
        MyMusicTest.press(1113, R.id.btnPause);
        AppRun.waitFor("pause", () -> !SongServicePL.mp.isPlaying());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btnPlay).getVisibility());
        MyMusicTest.press(1113, R.id.btnPlay);
        AppRun.waitFor("play", () -> SongServicePL.mp.isPlaying());
        MyMusicTest.press(1113, R.id.btnNext);
        waitForText(bar, R.id.textNowPlaying, "Night Bloom - Sara Khan");
        MyMusicTest.press(1113, R.id.btnPrevious);
        waitForText(bar, R.id.textNowPlaying, "River Song - Ali Raza");
        // The notification's delete button asks for SongServicePL to stop.
        MyMusicTest.press(1113, R.id.btnDelete);
        assertEquals(SongServicePL.class.getName(), MyMusicTest.stopped());
    }
}
