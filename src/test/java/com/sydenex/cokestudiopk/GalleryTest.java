/*
 * Robolectric tests of the gallery screen, reached from the dashboard's gallery button. Each test
 * starts the dashboard through AppRun and opens ActivityGallery with open. grid then waits until
 * the RecyclerView's adapter count and its laid-out children both reach the expected number of
 * images. The tests cover the selected season's images and the slideshow a tap opens, images kept
 * from earlier visits with and without a network, a reply that carries no images, and the
 * translated navigation menu. Constants.gallery_url is a shared static, so the test that changes
 * it puts it back in a finally block.
 */
package com.sydenex.cokestudiopk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sydenex.cokestudiopk.gallery_helper.Image;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Each call starts a fresh ActivityGallery from the intent the button click records, so
     * calling it again stands for a later visit to the screen.
     */
    static ActivityGallery open(ActivityDashboard dashboard) {
        dashboard.findViewById(R.id.btn_gallery).performClick();
        return AppRun.follow(ActivityGallery.class);
    }

    /**
     * Both counts must match: the adapter can already hold the items before layout has created
     * their views, and tap reads cells through getChildAt.
     */
    static RecyclerView grid(ActivityGallery gallery, int images) {
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        AppRun.waitFor(images + " images", () -> grid.getAdapter().getItemCount() == images && grid.getChildCount() == images);
        return grid;
    }

    // Taps the middle of a grid cell, as a finger would.
    static void tap(RecyclerView grid, int cell) {
        View child = grid.getChildAt(cell);
        // The centre is computed in the grid's own coordinates from the child's bounds; for
        // example, a child at left 120 with width 120 gives x = 180.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the pair reads as one
        // short tap rather than a drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void gridShowsTheSeasonsImagesAndATapOpensTheSlideshowThere() {
        // Row 0 is the default language; the French test further down passes 1.
        ActivityDashboard dashboard = AppRun.dashboard(0);
        ((Spinner) dashboard.findViewById(R.id.sp_season)).setSelection(1);
        // Spinner row 1 is expected to store "2" under season_select, and the gallery must not
        // open until that value is saved.
        AppRun.waitFor("season 2", () -> Utilities.loadData(dashboard, "season_select").equals("2"));
        ActivityGallery gallery = open(dashboard);
        // Season 2 has three images, laid out three to a row.
        RecyclerView grid = grid(gallery, 3);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Tapping index 1 must open the slideshow on the same index, which the pager's current
        // item checks below.
        tap(grid, 1);
        AppRun.waitFor("the slideshow", () -> gallery.getSupportFragmentManager().findFragmentByTag("slideshow") != null);
        SlideshowDialogFragment slideshow = (SlideshowDialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("slideshow");
        assertTrue(slideshow.getDialog().isShowing());
        ViewPager pager = slideshow.getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // The image list travels in the fragment's arguments. File numbers start at 1, so index 0
        // maps to gallery_s2_1 and its _thumb variant.
        ArrayList<Image> images = (ArrayList<Image>) slideshow.getArguments().getSerializable("images");
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(Constants.host + "img/gallery_s2_" + (i + 1) + "_thumb.jpg", images.get(i).getThumb());
            assertEquals(Constants.host + "img/gallery_s2_" + (i + 1) + ".jpg", images.get(i).getLarge());
        }
    }

    @Test
    public void laterVisitsShowTheStoredImagesOnlineAndOffline() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live NetworkInfo is kept so it can be restored after the offline visit.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityGallery gallery = open(dashboard);
        // With no active network, the gallery only shows the no-internet toast and leaves the
        // adapter empty.
        assertEquals(dashboard.getString(R.string.msg_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Two online visits in a row both show the four images of the default season.
        grid(open(dashboard), 4);
        grid(open(dashboard), 4);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline again, the gallery still shows the four images kept from the online visits
        // instead of the empty list seen at first.
        grid(open(dashboard), 4);
    }

    @Test
    public void aReplyWithoutImagesShowsTheServersMessageAndTheNextVisitFetchesAgain() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        String url = Constants.gallery_url;
        try {
            // Pointing the gallery at an endpoint that returns no images makes the app show the
            // server's own message as a toast.
            Constants.gallery_url = Constants.host + "api/none";
            ActivityGallery gallery = open(dashboard);
            AppRun.waitFor("the server's message", () -> "Unknown request".equals(ShadowToast.getTextOfLatestToast()));
            // The loading dialog must be closed even though no images arrived.
            assertFalse(gallery.pDialog.isShowing());
        } finally {
            // Restoring the URL in finally keeps a failed assertion from leaving every later open
            // on the wrong endpoint.
            Constants.gallery_url = url;
        }
        // The next visit fetches again and shows four images, so the empty reply did not leave
        // anything stored that stops a new request.
        grid(open(dashboard), 4);
    }

    @Test
    public void translatedMenuNamesAndShowsTheScreensItOpens() {
        ActivityDashboard dashboard = AppRun.dashboard(1);
        ActivityGallery gallery = open(dashboard);
        // The back button finishes the activity.
        gallery.findViewById(R.id.btn_back).performClick();
        assertTrue(gallery.isFinishing());
        // Labels, icons and target activities are given in matching order. From the gallery, the
        // menu lists the schedule where the other screens list the gallery.
        AppRun.checkMenu(open(dashboard),
                new String[]{"Chansons", "Playlist", "Artistes", "Horaire", "Retrouvez-nous"},
                new int[]{R.drawable.menu_songs, R.drawable.menu_playlist, R.drawable.menu_artists, R.drawable.menu_schedule, R.drawable.menu_follow_us},
                ActivitySongs.class, FragmentActivity_BM.class, FragmentActivityArtists.class, FragmentActivity_Schedule.class, ActivityFollowUs.class);
    }
}
