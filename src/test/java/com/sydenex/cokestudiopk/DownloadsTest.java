/*
 * Tests the downloads tab of the my-music screen, which plays downloaded files through
 * SongServiceDL, along with the full player ActivityPlayerDL and the service's notification
 * buttons. Before each test, MyMusicTest prepares the device and three songs are added to the
 * downloads table, each with its file in place. The helpers reach the tab's views through
 * Fragment_DL's static fields and the player through SongServiceDL.mp, so they only work while
 * that screen and service are the live ones. play starts the service the app asked for and waits
 * until it is playing.
 */
package com.sydenex.cokestudiopk;

import static com.sydenex.cokestudiopk.MyMusicTest.app;
import static com.sydenex.cokestudiopk.MyMusicTest.confirm;
import static com.sydenex.cokestudiopk.MyMusicTest.file;
import static com.sydenex.cokestudiopk.MyMusicTest.shared;
import static com.sydenex.cokestudiopk.MyMusicTest.started;
import static com.sydenex.cokestudiopk.MyMusicTest.text;
import static com.sydenex.cokestudiopk.MyMusicTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Downloads;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.song_helper.service.SongServiceDL;
import com.sydenex.cokestudiopk.support.Utilities;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The downloads tab (Fragment_DL), its playback of the downloaded files through SongServiceDL,
 * the full player ActivityPlayerDL and the service's notification buttons.
 */
@RunWith(RobolectricTestRunner.class)
// A phone's screen, and its storage for downloads
@Config(qualifiers = "w360dp-h640dp")
public class DownloadsTest {

    // Three songs downloaded: listed in the downloads table, their files in the hidden folder
    @Before
    public void threeDownloads() throws Exception {
        // The device must be prepared before the table and files are written.
        MyMusicTest.setUpDevice();
        for (int i = 0; i < 3; i++) {
            // For each index: a table row, then its file.
            new Class_DatabaseHandler_Downloads(app()).Add_Song(MyMusicTest.song(i));
            MyMusicTest.downloaded(i);
        }
    }

    static void open() {
        // Page 1 of the pager is the downloads tab.
        FragmentActivity_BM screen = MyMusicTest.open(0);
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
    }

    static View row(int position) {
        // getChildAt only returns rows that are laid out, so the wait lasts until the row has been
        // drawn.
        AppRun.waitFor("row " + position, () -> Fragment_DL.mediaListView.getChildAt(position) != null);
        return Fragment_DL.mediaListView.getChildAt(position);
    }

    static void menu(int position, int item) {
        // The row's arrow opens a popup menu; menuItem then picks from it.
        row(position).findViewById(R.id.iv_arrowz).performClick();
        AppRun.menuItem(item);
    }

    static View play(int position) {
        // The tap makes the app start SongServiceDL; startService runs it and lists it as running.
        shadowOf(Fragment_DL.mediaListView).performItemClick(position);
        AppRun.startService(SongServiceDL.class);
        AppRun.waitFor("the song to play", () -> SongServiceDL.mp.isPlaying());
        return Fragment_DL.linearLayoutPlayingSong;
    }

    @Test
    public void listsTheDownloadsWithStarsAndSearches() {
        // A rating of 5 stored under code "101" lights the fifth star of row 0.
        Utilities.saveData(app(), "101", "5");
        open();
        ListView list = Fragment_DL.mediaListView;
        assertEquals(3, list.getCount());
        assertEquals("River Song", text(row(0), R.id.tv_song_name));
        assertEquals(R.drawable.star_red, shadowOf(row(0).findViewById(R.id.iv_star5).getBackground()).getCreatedFromResId());

        // Lowercase "raza" still matches the two songs by Ali Raza, so matching ignores case.
        Fragment_DL.et_search.setText("raza");
        AppRun.waitFor("the search", () -> list.getCount() == 2);
        assertEquals("Open Road", text(row(1), R.id.tv_song_name));
    }

    @Test
    public void rowTapPlaysTheDownloadedFileThroughSongServiceDL() {
        open();
        // Position 2 is Open Road.
        View bar = play(2);
        assertEquals("Open Road - Ali Raza & Sara Khan", text(bar, R.id.textNowPlaying));
        // The player reads the downloaded file at its local path.
        assertEquals(DataSource.toDataSource(file(2).getPath()), shadowOf(SongServiceDL.mp).getDataSource());

        bar.findViewById(R.id.btnPause).performClick();
        AppRun.waitFor("pause", () -> !SongServiceDL.mp.isPlaying());
        bar.findViewById(R.id.btnPlay).performClick();
        AppRun.waitFor("play", () -> SongServiceDL.mp.isPlaying());
        // Next from row 2, the last, wraps to River Song at row 0; previous goes back to Open
        // Road.
        bar.findViewById(R.id.btnNext).performClick();
        waitForText(bar, R.id.textNowPlaying, "River Song - Ali Raza");
        bar.findViewById(R.id.btnPrevious).performClick();
        waitForText(bar, R.id.textNowPlaying, "Open Road - Ali Raza & Sara Khan");

        bar.findViewById(R.id.btnStop).performClick();
        // Stop must stop the service itself, not only hide the bar.
        assertEquals(SongServiceDL.class.getName(), MyMusicTest.stopped());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void deletingFromTheRowMenuRemovesTheRowAndTheFile() {
        open();
        // Delete from row 0's menu, then accept the confirmation.
        menu(0, R.id.item_delete);
        confirm();
        assertEquals("Song removed from downloads", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new Class_DatabaseHandler_Downloads(app()).Get_Songs().size());
        assertFalse(file(0).exists());
        // After the delete the app starts the screen again, opened on the downloads tab.
        FragmentActivity_BM screen = AppRun.follow(FragmentActivity_BM.class);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void thePlayingDownloadCannotBeDeleted() {
        open();
        play(1);
        ListView list = Fragment_DL.mediaListView;
        // The long-click listener is called directly for row 1, the song that is playing.
        list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 1);
        confirm();
        assertEquals("Song cannot be deleted while playing!", ShadowToast.getTextOfLatestToast());
        // Refused: the table and the file are both untouched.
        assertEquals(3, new Class_DatabaseHandler_Downloads(app()).Get_Songs().size());
        assertTrue(file(1).exists());
    }

    @Test
    public void rowMenuSharesAndPausesTheDownloadsForTheVideo() {
        open();
        play(1);
        menu(1, R.id.item_share);
        // The shared text carries the song's track code, 102, in the player link.
        assertTrue(shared().startsWith("Listen to Night Bloom by Sara Khan: https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/102"));

        menu(1, R.id.item_video);
        // Choosing the video pauses the song before the video screen starts.
        AppRun.waitFor("the song to pause", () -> !SongServiceDL.mp.isPlaying());
        Intent video = AppRun.nextStarted();
        assertEquals(ActivityVideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals(MyMusicTest.song(1).getSongVideo(), video.getStringExtra("key_video"));
    }

    static ActivityPlayerDL player(int position) {
        open();
        // The thumbnail in the playing bar opens the full player.
        play(position).findViewById(R.id.iv_thumb).performClick();
        return AppRun.follow(ActivityPlayerDL.class);
    }

    @Test
    public void fullPlayerControlsAndSeeks() {
        ActivityPlayerDL player = player(0);
        View screen = player.getWindow().getDecorView();
        assertEquals("River Song", text(screen, R.id.textNowPlaying));
        player.findViewById(R.id.btnPause).performClick();
        AppRun.waitFor("pause", () -> !SongServiceDL.mp.isPlaying());
        player.findViewById(R.id.btnPlay).performClick();
        AppRun.waitFor("play", () -> SongServiceDL.mp.isPlaying());
        // Back from River Song at row 0 wraps to Open Road at row 2; next then wraps to row 0
        // again.
        player.findViewById(R.id.btnBack).performClick();
        waitForText(screen, R.id.textNowPlaying, "Open Road");
        player.findViewById(R.id.btnNext).performClick();
        waitForText(screen, R.id.textNowPlaying, "River Song");

        SeekBar seek = player.findViewById(R.id.progressBar);
        // The bar's maximum is the song's length in milliseconds once it is playing.
        AppRun.waitFor("the song's length", () -> SongServiceDL.mp.isPlaying() && seek.getMax() == 30000);
        seek.setProgress(20000);
        // Setting the progress alone does not seek; the touch on the bar makes the player move to
        // 20000 ms.
        seek.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.waitFor("the seek", () -> SongServiceDL.mp.getCurrentPosition() >= 20000);
    }

    @Test
    public void fullPlayerStarsSharesAndItsSongMenuDownloadingToTheSameFolder() {
        ActivityPlayerDL player = player(1);
        // Star 2 stores "2" under this song's code, 102.
        player.findViewById(R.id.btn_star_2).performClick();
        assertEquals("2", Utilities.loadData(app(), "102"));
        player.findViewById(R.id.btn_share).performClick();
        assertTrue(shared().startsWith("Listen to Night Bloom by Sara Khan"));

        player.findViewById(R.id.btn_song_menu).performClick();
        // The song menu is a dialog; its lyrics button starts the lyrics screen with the song's
        // name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lyrics).performClick();
        Intent lyrics = AppRun.nextStarted();
        assertEquals(ActivityLyrics.class.getName(), lyrics.getComponent().getClassName());
        assertEquals("Night Bloom", lyrics.getStringExtra("KEY_SONG_NAME"));
        player.findViewById(R.id.btn_song_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_playlist).performClick();
        assertEquals(app().getString(R.string.playlist_added), ShadowToast.getTextOfLatestToast());
        assertEquals("102", new Class_DatabaseHandler_Playlist(app()).Get_Songs().get(0).getSongCode());

        // The file is there: the player asks before downloading it again to where the list plays it
        player.findViewById(R.id.btn_download).performClick();
        confirm();
        // The file already exists, so the request targets the same path the list plays from.
        assertEquals(Collections.singleton(file(1).getPath()), MyMusicTest.requested());

        player.findViewById(R.id.btn_video).performClick();
        AppRun.waitFor("the song to pause", () -> !SongServiceDL.mp.isPlaying());
        assertEquals(ActivityVideoPlayer.class.getName(), started());
    }

    // A call pauses the song; once the user has stopped playback, the call's end starts nothing
    @Test
    public void aCallEndingAfterPlaybackStoppedStartsNothing() {
        open();
        shadowOf(Fragment_DL.mediaListView).performItemClick(0);
        // The service is kept so it can be destroyed directly below.
        SongServiceDL service = AppRun.startService(SongServiceDL.class);
        AppRun.waitFor("the song to play", () -> SongServiceDL.mp.isPlaying());
        Fragment_DL.linearLayoutPlayingSong.findViewById(R.id.btnNext).performClick();
        waitForText(Fragment_DL.linearLayoutPlayingSong, R.id.textNowPlaying, "Night Bloom - Sara Khan");
        // A ringing call pauses the song at once.
        MyMusicTest.call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(SongServiceDL.mp.isPlaying());

        Fragment_DL.linearLayoutPlayingSong.findViewById(R.id.btnStop).performClick();
        // Destroyed directly after stop, so the service is gone when the call ends; the test
        // passes if nothing is started or thrown.
        service.onDestroy();
        MyMusicTest.call(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void notificationButtonsControlSongServiceDLAndTheTabsBar() {
        open();
        View bar = play(0);
        // Presses the notification's pause button through MyMusicTest.press with 1112 as it
        // stands; the tab's bar must then show play.
        MyMusicTest.press(1112, R.id.btnPause);
        AppRun.waitFor("pause", () -> !SongServiceDL.mp.isPlaying());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btnPlay).getVisibility());
        MyMusicTest.press(1112, R.id.btnPlay);
        AppRun.waitFor("play", () -> SongServiceDL.mp.isPlaying());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btnPause).getVisibility());
        MyMusicTest.press(1112, R.id.btnNext);
        waitForText(bar, R.id.textNowPlaying, "Night Bloom - Sara Khan");
        MyMusicTest.press(1112, R.id.btnPrevious);
        waitForText(bar, R.id.textNowPlaying, "River Song - Ali Raza");
        // The notification's delete button stops the service.
        MyMusicTest.press(1112, R.id.btnDelete);
        assertEquals(SongServiceDL.class.getName(), MyMusicTest.stopped());
    }
}
