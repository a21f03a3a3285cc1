/*
 * Tests the artists screen: five category tabs filled from a download chain, each tab's list, a
 * row tap leading to that artist's songs, later visits with and without a network, the navigation
 * spinner, an error reply and a recreate on a later tab. The helpers open the screen from the
 * dashboard button and wait for tabs, pages and lists, because the data arrives from background
 * work. The downloaded names are also stored through Utilities under keys built from a category
 * code, so a later visit can show them offline.
 */
package com.sydenex.cokestudiopk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydenex.cokestudiopk.song_helper.util.MediaItem;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArtistsTest {

    /**
     * follow consumes the intent that the click starts.
     */
    static FragmentActivityArtists open(ActivityDashboard dashboard) {
        dashboard.findViewById(R.id.btn_artist).performClick();
        return AppRun.follow(FragmentActivityArtists.class);
    }

    // The tab titles, once the five tabs are up.
    static List<String> tabs(FragmentActivityArtists artists) {
        TabLayout tabs = artists.findViewById(R.id.tabs);
        // Tabs are only added once the download chain has finished, so the count is waited for.
        AppRun.waitFor("the five tabs", () -> tabs.getTabCount() == 5);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    // The list of the tab at the given position, after turning to it.
    static ListView tabList(FragmentActivityArtists artists, int tab) {
        ViewPager pager = artists.findViewById(R.id.viewpager);
        // The pager has no adapter until the data has arrived.
        AppRun.waitFor("the pages", () -> pager.getAdapter() != null);
        pager.setCurrentItem(tab);
        // The page's view is null until the pager has built that page, which happens through the
        // looper after setCurrentItem.
        AppRun.waitFor("tab " + tab, () -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView() != null);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.list);
    }

    /**
     * Builds a fresh row view for each position through the adapter, so rows that are off screen
     * are read too.
     */
    static String[] names(ListView list) {
        String[] names = new String[list.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString();
        }
        return names;
    }

    static List<String> titles(ListView songs) {
        List<String> titles = new ArrayList<>();
        // Returns an empty list while the adapter is still null, so the method can run inside a
        // waitFor condition.
        for (int i = 0; songs.getAdapter() != null && i < songs.getCount(); i++) {
            titles.add(((MediaItem) songs.getAdapter().getItem(i)).getName());
        }
        return titles;
    }

    @Test
    public void downloadChainStoresTheFiveCategoriesAndTheTabsListThem() {
        FragmentActivityArtists artists = open(AppRun.dashboard(0));
        // Language row 0 gives the English titles.
        assertEquals(Arrays.asList("Featured Artists", "International Artist", "House Band", "Guest DJ", "Producer"), tabs(artists));
        // Each code forms a stored key such as "1_s1_hb_name" for tab 2, whose expected names are
        // {"Hina Malik"}.
        String[] cats = {"fa", "ia", "hb", "gdj", "p"};
        String[][] expected = {{"Ali Raza", "Sara Khan"}, {"Omar Aziz"}, {"Hina Malik"}, {"Bilal Shah"}, {"Zain Ahmed"}};
        for (int tab = 0; tab < 5; tab++) {
            // The stored array and the tab's list must match the same expected names.
            assertArrayEquals(expected[tab], new Utilities(artists).loadArray(artists, "1_s1_" + cats[tab] + "_name"));
            assertArrayEquals(expected[tab], names(tabList(artists, tab)));
        }
    }

    @Test
    public void rowTapEndsOnThatArtistsSongsOnly() {
        FragmentActivityArtists artists = open(AppRun.dashboard(0));
        // Row 1 of tab 0 is Sara Khan.
        shadowOf(tabList(artists, 0)).performItemClick(1);
        AppRun.follow(ActivityArtistImageViewer.class);
        ActivitySongsTest songs = AppRun.follow(ActivitySongsTest.class);
        // The description is there as soon as the screen opens; the list is waited for below.
        assertTrue(((TextView) songs.findViewById(R.id.tv_desc)).getText().toString().startsWith("Sara Khan is a featured artist of season 1"));
        ListView list = songs.findViewById(R.id.listViewMusic);
        AppRun.waitFor("Sara Khan's songs only", () -> Arrays.asList("Night Bloom", "Open Road").equals(titles(list)));
    }

    @Test
    public void laterVisitsShowTheStoredTabsOnlineAndOffline() {
        // Language row 1 makes the stored tab titles French.
        ActivityDashboard dashboard = AppRun.dashboard(1);
        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the app sees being offline; the original is kept to restore
        // it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FragmentActivityArtists artists = open(dashboard);
        // Nothing has been stored yet, so the first offline visit shows only the message and no
        // tabs.
        assertEquals(dashboard.getString(R.string.msg_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TabLayout) artists.findViewById(R.id.tabs)).getTabCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // This online visit downloads and stores the five categories.
        tabs(open(dashboard));
        // A further online visit shows Omar Aziz on tab 1.
        assertArrayEquals(new String[]{"Omar Aziz"}, names(tabList(open(dashboard), 1)));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline again, the screen is built from what the online visit stored, French titles
        // included.
        artists = open(dashboard);
        assertEquals(Arrays.asList("Des artistes représentés", "Artiste international", "House band", "DJ spécial invité", "Producteur de musique"), tabs(artists));
        assertArrayEquals(new String[]{"Ali Raza", "Sara Khan"}, names(tabList(artists, 0)));
    }

    @Test
    public void menuOpensEachScreenAndBackCloses() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        FragmentActivityArtists artists = open(dashboard);
        // The back button finishes the screen.
        artists.findViewById(R.id.btn_back).performClick();
        assertTrue(artists.isFinishing());
        // A fresh artists screen, since the first one has been finished.
        AppRun.checkMenu(open(dashboard),
                new String[]{"Songs", "Playlist", "Gallery", "Schedule", "Follow Us"},
                new int[]{R.drawable.menu_songs, R.drawable.menu_playlist, R.drawable.menu_gallery, R.drawable.menu_schedule, R.drawable.menu_follow_us},
                ActivitySongs.class, FragmentActivity_BM.class, ActivityGallery.class, FragmentActivity_Schedule.class, ActivityFollowUs.class);
    }

    @Test
    public void anErrorReplyShowsItsMessageAndStoresNoVersion() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        String url = Constants.artists_url;
        // The stub server replies to this path with an error message instead of data.
        Constants.artists_url = Constants.host + "api/none";
        try {
            FragmentActivityArtists artists = open(dashboard);
            AppRun.waitFor("the server's message", () -> "Unknown request".equals(ShadowToast.getTextOfLatestToast()));
            // Because the reply was an error, no version is stored and the key reads as empty.
            assertEquals("", Utilities.loadData(artists, "1_1_versions_artists_old"));
        } finally {
            Constants.artists_url = url;
        }
    }

    // Recreated (as on rotation) on a later tab, the first two tabs come back detached, without views.
    @Test
    public void leavingAfterARecreateOnALaterTab() {
        AppRun.dashboard(0).findViewById(R.id.btn_artist).performClick();
        // Built directly from the started intent, rather than through follow, so the controller
        // can recreate the activity later.
        ActivityController<FragmentActivityArtists> artists = Robolectric.buildActivity(FragmentActivityArtists.class, AppRun.nextStarted()).setup();
        // Waits until tab 0's page exists before turning away from it.
        tabList(artists.get(), 0);
        ((ViewPager) artists.get().findViewById(R.id.viewpager)).setCurrentItem(3, false);
        // Recreated while tab 3 is current.
        artists.recreate();
        // The new instance must bring its five tabs up again.
        tabs(artists.get());
        // Passes as long as pausing, stopping and destroying the recreated screen throw nothing.
        artists.pause().stop().destroy();
        assertTrue(artists.get().isDestroyed());
    }
}
