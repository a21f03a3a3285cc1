/*
 * Tests the artist songs screen, reached through dashboard, artists list and image viewer, using
 * the helpers in SongsTest for clicks, the list's song names and the playing bar's text. The first
 * test checks that the profile and songs tabs swap which views are shown and which button is
 * highlighted, then drives play, pause, next and stop on SongService.mp. The second points
 * Constants.songs_url at an endpoint the stub server does not know for one visit, and restores it
 * in a finally block so the next visit, and later tests, use the real one again.
 */
package com.sydenex.cokestudiopk;

import static com.sydenex.cokestudiopk.SongsTest.bar;
import static com.sydenex.cokestudiopk.SongsTest.click;
import static com.sydenex.cokestudiopk.SongsTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.support.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * An artist's profile and songs screen, reached from the dashboard's artists button.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistSongsTest {

    /**
     * The view's background must be a ColorDrawable; any other background throws
     * ClassCastException.
     */
    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void anArtistsScreenShowsTheProfileAndPlaysTheArtistsSongs() {
        // The stub server's audio is 30 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityDashboard dashboard = AppRun.dashboard(0);
        click(dashboard, R.id.btn_artist);
        FragmentActivityArtists artists = AppRun.follow(FragmentActivityArtists.class);
        // The list is null until the fragment's view exists; a count of 2 means the downloaded
        // artists of the first tab are shown.
        AppRun.waitFor("the artists", () -> artists.findViewById(R.id.list) != null
                && ((ListView) artists.findViewById(R.id.list)).getCount() == 2);
        // Row 1 of that list is Sara Khan in the stub data.
        shadowOf((ListView) artists.findViewById(R.id.list)).performItemClick(1);
        // The image viewer opens before the songs screen, and follow consumes intents in order, so
        // these two calls cannot be swapped.
        AppRun.follow(ActivityArtistImageViewer.class);
        ActivitySongsTest artist = AppRun.follow(ActivitySongsTest.class);
        AppRun.waitFor("Sara Khan's songs", () -> names(artist).equals("[Night Bloom, Open Road]"));

        // Both colours are read from resources so the test compares against whatever the app
        // defines.
        int selected = artist.getResources().getColor(R.color.tab_select);
        int unselected = artist.getResources().getColor(R.color.tab_unselect);
        click(artist, R.id.btnProfile);
        assertEquals(View.VISIBLE, artist.findViewById(R.id.rlDesc).getVisibility());
        assertEquals(View.GONE, artist.findViewById(R.id.linearLayoutMusicList).getVisibility());
        assertEquals(selected, background(artist.findViewById(R.id.btnProfile)));
        assertEquals(unselected, background(artist.findViewById(R.id.btnSongs)));
        assertEquals("Sara Khan is a featured artist of season 1, known for songs that mix folk, rock and pop.",
                ((TextView) artist.findViewById(R.id.tv_desc)).getText().toString());
        click(artist, R.id.btnSongs);
        assertEquals(View.GONE, artist.findViewById(R.id.rlDesc).getVisibility());
        assertEquals(View.VISIBLE, artist.findViewById(R.id.linearLayoutMusicList).getVisibility());
        assertEquals(selected, background(artist.findViewById(R.id.btnSongs)));

        // Row 1 of the list ordered [Night Bloom, Open Road] is Open Road.
        SongsTest.play(artist, 1);
        assertEquals("Open Road - Ali Raza & Sara Khan", bar(artist));
        click(artist, R.id.btnPause);
        // The service reacts on its own schedule, so the pause is waited for rather than asserted.
        AppRun.waitFor("the pause", () -> !SongService.mp.isPlaying());
        click(artist, R.id.btnNext);
        // Next from the last of two songs wraps back to the first, Night Bloom.
        AppRun.waitFor("the next song", () -> bar(artist).equals("Night Bloom - Sara Khan") && SongService.mp.isPlaying());
        click(artist, R.id.btnStop);
        assertEquals(View.GONE, artist.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
    }

    @Test
    public void anArtistsSongsThatFailedToLoadAreFetchedOnTheNextVisit() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        click(dashboard, R.id.btn_artist);
        FragmentActivityArtists artists = AppRun.follow(FragmentActivityArtists.class);
        AppRun.waitFor("the artists", () -> artists.findViewById(R.id.list) != null
                && ((ListView) artists.findViewById(R.id.list)).getCount() == 2);
        String songsUrl = Constants.songs_url;
        // The stub server answers this path with its "Unknown request" message.
        Constants.songs_url = Constants.host + "api/none";
        try {
            shadowOf((ListView) artists.findViewById(R.id.list)).performItemClick(1);
            AppRun.follow(ActivityArtistImageViewer.class);
            ActivitySongsTest failed = AppRun.follow(ActivitySongsTest.class);
            AppRun.waitFor("the server's message", () -> "Unknown request".equals(ShadowToast.getTextOfLatestToast()));
            // The progress dialog must already be dismissed once the error is shown.
            assertFalse(failed.pDialog.isShowing());
        } finally {
            Constants.songs_url = songsUrl;
        }
        // The second visit starts from the same artists screen, with the real songs URL restored.
        shadowOf((ListView) artists.findViewById(R.id.list)).performItemClick(1);
        AppRun.follow(ActivityArtistImageViewer.class);
        ActivitySongsTest artist = AppRun.follow(ActivitySongsTest.class);
        AppRun.waitFor("Sara Khan's songs", () -> names(artist).equals("[Night Bloom, Open Road]"));
    }
}
