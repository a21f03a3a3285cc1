/*
 * Tests ActivityPlayer, which opens when a songs-screen row has started playing through
 * SongService and the mini player bar's thumbnail is clicked. It also covers the video, lyrics and
 * login screens the player leads to. player reaches the screen, stars and row read ratings, and
 * touch drives the seek bar. The static SongService.mp is polled to tell whether playback runs.
 * The tests cover controls and seeking, ratings stored per song and shown both in the player and
 * in the songs list, sharing, adding to the playlist, lyrics, video, downloads, an unreadable
 * file, a song without a download link, and the login check before sharing.
 */
package com.sydenex.cokestudiopk;

import static com.sydenex.cokestudiopk.SongsTest.click;
import static com.sydenex.cokestudiopk.SongsTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Downloads;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstants;
import com.sydenex.cokestudiopk.support.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The full player, opened from the mini player bar's thumbnail, and the video, lyrics and login
 * screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void media() {
        // The stub server's audio is 30 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    // Plays a row of the songs screen and opens the player from the bar's thumbnail.
    static ActivityPlayer player(ActivitySongs songs, int row) {
        // Playing the row is what makes the bar and its thumbnail appear. follow then builds the
        // player from the intent that the thumbnail click records.
        SongsTest.play(songs, row);
        click(songs, R.id.iv_thumb);
        return AppRun.follow(ActivityPlayer.class);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // The stars, from the first, that show red
    static int stars(View view, int... ids) {
        int red = 0;
        for (int id : ids) {
            // Checks the resource each star's background was created from. A star counts when it
            // is star_red, so a rating of 3 over ids 1 to 5 gives 3.
            if (shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.star_red) {
                red++;
            }
        }
        return red;
    }

    // A row of the songs list as the list draws it
    static View row(ActivitySongs songs, int position) {
        ListView list = songs.findViewById(R.id.listViewMusic);
        // A fresh view is requested without a convertView, so the row reflects the ratings as
        // stored now rather than a view drawn earlier.
        return list.getAdapter().getView(position, null, list);
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up events share one timestamp and sit at the bar's vertical middle; only x
        // differs between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void thePlayersControlsAndSeekBarDrivePlayback() {
        // Row 0 is River Song by Ali Raza.
        ActivityPlayer player = player(SongsTest.songs(AppRun.dashboard(0)), 0);
        assertEquals("River Song", text(player.getWindow().getDecorView(), R.id.textNowPlaying));
        assertEquals("Ali Raza", text(player.getWindow().getDecorView(), R.id.textAlbumArtist));
        SeekBar seekBar = player.findViewById(R.id.progressBar);

        // Pausing shows the play button and the dark overlay, and disables the seek bar until
        // playback resumes.
        click(player, R.id.btnPause);
        AppRun.waitFor("the pause", () -> !SongService.mp.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_bg_dark).getVisibility());
        assertFalse(seekBar.isEnabled());
        click(player, R.id.btnPlay);
        AppRun.waitFor("the song again", () -> SongService.mp.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.iv_bg_dark).getVisibility());
        assertTrue(seekBar.isEnabled());

        // Next and back step through the songs list in order, and each step keeps the song
        // playing.
        click(player, R.id.btnNext);
        AppRun.waitFor("the next song", () -> text(player.getWindow().getDecorView(), R.id.textNowPlaying).equals("Night Bloom") && SongService.mp.isPlaying());
        click(player, R.id.btnBack);
        AppRun.waitFor("the previous song", () -> text(player.getWindow().getDecorView(), R.id.textNowPlaying).equals("River Song") && SongService.mp.isPlaying());

        // The wait needs both the 30000 ms maximum and a laid-out width, because the touch
        // position is a fraction of that width.
        AppRun.waitFor("the song's length on the bar", () -> seekBar.getMax() == 30000 && seekBar.getWidth() > 0);
        // A touch two thirds of the way across maps to about 20000 of 30000 ms. The check only
        // requires the position to pass the halfway mark, not an exact value.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() * 2 / 3f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() * 2 / 3f);
        AppRun.waitFor("the seek", () -> SongService.mp.getCurrentPosition() > 15000);
    }

    @Test
    public void starsAreSavedPerSongAndShownInTheList() {
        ActivitySongs songs = SongsTest.songs(AppRun.dashboard(0));
        ActivityPlayer player = player(songs, 0);
        // Tapping the third star rates River Song 3, which turns stars one to three red.
        click(player, R.id.btn_star_3);
        View screen = player.getWindow().getDecorView();
        assertEquals(3, stars(screen, R.id.btn_star_1, R.id.btn_star_2, R.id.btn_star_3, R.id.btn_star_4, R.id.btn_star_5));

        click(player, R.id.btnNext);
        AppRun.waitFor("the next song", () -> text(screen, R.id.textNowPlaying).equals("Night Bloom"));
        // Night Bloom gets 5 stars before the player moves back to River Song.
        click(player, R.id.btn_star_5);
        click(player, R.id.btnBack);
        AppRun.waitFor("the previous song", () -> text(screen, R.id.textNowPlaying).equals("River Song"));

        // The list rows show each song's own stored rating; Open Road was never rated and shows 0.
        assertEquals(3, stars(row(songs, 0), R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5));
        assertEquals(5, stars(row(songs, 1), R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5));
        assertEquals(0, stars(row(songs, 2), R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5));

        // Reopening from the bar, now on River Song again, reads back its 3 stars.
        click(songs, R.id.iv_thumb);
        View again = AppRun.follow(ActivityPlayer.class).getWindow().getDecorView();
        assertEquals(3, stars(again, R.id.btn_star_1, R.id.btn_star_2, R.id.btn_star_3, R.id.btn_star_4, R.id.btn_star_5));
    }

    @Test
    public void thePlayerSharesAddsToThePlaylistAndShowsTheLyrics() {
        ActivityPlayer player = player(SongsTest.songs(AppRun.dashboard(0)), 0);
        click(player, R.id.btnAddPL);
        assertEquals(player.getString(R.string.playlist_added), ShadowToast.getTextOfLatestToast());
        // The second add only shows the already-added toast, and the database keeps a single
        // entry, with code 101.
        click(player, R.id.btnAddPL);
        assertEquals(player.getString(R.string.playlist_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new Class_DatabaseHandler_Playlist(player).Get_Songs().size());
        assertEquals("101", new Class_DatabaseHandler_Playlist(player).Get_Songs().get(0).getSongCode());

        click(player, R.id.btn_share);
        Intent share = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share template is filled with title, artist, a player link for track 101, the song's
        // video URL and the app link.
        assertEquals("Listen to River Song by Ali Raza: https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/101"
                + " Video: " + url("video/101.mp4") + " Get the app: http://share.example/app", share.getStringExtra(Intent.EXTRA_TEXT));

        click(player, R.id.btn_song_menu);
        // The lyrics button in the song menu opens ActivityLyrics with the song's title and loads
        // its lyrics page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lyrics).performClick();
        ActivityLyrics lyrics = AppRun.follow(ActivityLyrics.class);
        assertEquals("River Song", lyrics.tv_title.getText().toString());
        assertEquals(url("page/lyrics_101.html"), shadowOf(lyrics.webView).getLastLoadedUrl());
    }

    @Test
    public void theVideoPausesTheSongAndLeavingItLowersTheVideoFlags() {
        ActivityPlayer player = player(SongsTest.songs(AppRun.dashboard(0)), 0);
        click(player, R.id.btn_video);
        // The video button starts an intent that carries the video URL under key_video, and it
        // pauses the song.
        Intent intent = AppRun.nextStarted();
        assertEquals(url("video/101.mp4"), intent.getStringExtra("key_video"));
        AppRun.waitFor("the pause", () -> !SongService.mp.isPlaying() && PlayerConstants.SONG_PAUSED);
        assertTrue(ActivityPlayer.vid_isPlaying);

        // The video activity is built by hand from the recorded intent, because starting an
        // activity only records the request.
        ActivityController<ActivityVideoPlayer> video = Robolectric.buildActivity(ActivityVideoPlayer.class, intent).setup();
        assertEquals(url("video/101.mp4"), shadowOf(video.get().videoView).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video.get().videoView).getCurrentVideoState());
        // The playlist and downloads players' flags are raised by hand, so a single teardown of
        // the video screen can be shown to clear all three.
        ActivityPlayerDL.vid_isPlaying = true;
        ActivityPlayerPL.vid_isPlaying = true;
        video.pause().stop().destroy();
        assertFalse(ActivityPlayer.vid_isPlaying || ActivityPlayerDL.vid_isPlaying || ActivityPlayerPL.vid_isPlaying);
    }

    @Test
    public void aDownloadGoesIntoTheHiddenFolderAndTheDownloadsList() {
        ActivityPlayer player = player(SongsTest.songs(AppRun.dashboard(0)), 0);
        // River Song has a full download link, so its download button is shown.
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_download).getVisibility());
        click(player, R.id.btn_download);
        DownloadManager downloads = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor request = downloads.query(new DownloadManager.Query());
        assertTrue(request.moveToFirst());
        // The single queued request fetches the song's download URL into the hidden folder, under
        // a title built from the song name.
        assertEquals(url("download/101.mp3"), request.getString(request.getColumnIndex("uri")));
        assertTrue(request.getString(request.getColumnIndex("local_uri")).endsWith("/.CokeStudio/River Song.mp3"));
        assertEquals("Downloading River Song", request.getString(request.getColumnIndex("title")));
        assertEquals("Song Added in download list", ShadowToast.getTextOfLatestToast());
        assertEquals("101", new Class_DatabaseHandler_Downloads(player).Get_Songs().get(0).getSongCode());
    }

    @Test
    public void aSongFileThatCannotBeReadEndsTheLoadingAndSaysSo() throws IOException {
        ActivityPlayer player = player(SongsTest.songs(AppRun.dashboard(0)), 0);
        // An empty Night Bloom file in the hidden folder marks that song as downloaded. The player
        // is expected to open this file for the next song.
        File file = new File(Environment.getExternalStorageDirectory(), "." + Constants.folderName + "/Night Bloom.mp3");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // Setting a data source from that exact path now throws IOException, so the load fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.toString()), new IOException("unreadable"));
        click(player, R.id.btnNext);
        AppRun.waitFor("the next song", () -> text(player.getWindow().getDecorView(), R.id.textNowPlaying).equals("Night Bloom"));
        // The failure must close the static loading dialog and report it with a toast.
        assertFalse(ActivityPlayer.pDialog.isShowing());
        assertEquals("Song could not be played", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadIsOfferedOnlyForALongDownloadLink() {
        ActivitySongs songs = SongsTest.songs(AppRun.dashboard(0));
        // Category 8 lists only Quiet Hours, whose download link is too short to be offered.
        click(songs, R.id.txt_cat_8);
        assertEquals("[Quiet Hours]", SongsTest.names(songs));
        // The row menu leaves out its download entry.
        assertEquals("[Add to playlist, Video, Share]", SongsTest.menu(songs, 0, null).toString());
        ActivityPlayer player = player(songs, 0);
        assertEquals(View.GONE, player.findViewById(R.id.btn_download).getVisibility());
        click(player, R.id.btn_song_menu);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The player's song menu hides both its download button and the line2 view.
        assertEquals(View.GONE, menu.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.line2).getVisibility());
    }

    @Test
    public void signingInThroughTheLoginScreenLetsTheUserShare() {
        ActivitySongs songs = SongsTest.songs(AppRun.dashboard(0));
        SessionManager session = new SessionManager(songs);
        // Clearing the login before the player opens makes sharing ask for a login first.
        session.setLogin(false);
        ActivityPlayer player = player(songs, 0);
        click(player, R.id.btn_share);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You must be logged in!", shadowOf(dialog).getMessage().toString());
        // The dialog's positive button leads to ActivityLogin.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ActivityLogin login = AppRun.follow(ActivityLogin.class);
        ViewGroup content = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the second child of the login screen's content root. After that the session must
        // be logged in and the login screen finishing.
        content.getChildAt(1).performClick();
        assertTrue(session.isLoggedIn());
        assertTrue(login.isFinishing());

        click(player, R.id.btn_share);
        // Once logged in, sharing starts the chooser straight away.
        assertEquals(Intent.ACTION_CHOOSER, AppRun.nextStarted().getAction());
    }
}
