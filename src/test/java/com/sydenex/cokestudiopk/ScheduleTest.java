/*
 * Drives the schedule screen under Robolectric, starting from AppRun's dashboard. open taps the
 * schedule button, follows the activity it starts and waits for both the country spinner and the
 * single TV page to be ready. rows reads every list row through the adapter, and waitForRows polls
 * until those rows match exactly and in order. Tests that point Constants URLs at an unknown path
 * save them first and restore them in finally, so later visits and later tests reach the normal
 * endpoints.
 */
package com.sydenex.cokestudiopk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sydenex.cokestudiopk.support.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Returns only once the spinner holds six countries and the pager has built its one page, so
     * callers can read rows or change the selection straight away.
     */
    static FragmentActivity_Schedule open(ActivityDashboard dashboard) {
        dashboard.findViewById(R.id.btn_schedule).performClick();
        FragmentActivity_Schedule schedule = AppRun.follow(FragmentActivity_Schedule.class);
        Spinner countries = schedule.findViewById(R.id.spCountry);
        ViewPager pager = schedule.findViewById(R.id.viewpager);
        AppRun.waitFor("the countries and the TV page", () -> countries.getCount() == 6 && pager.getChildCount() == 1);
        return schedule;
    }

    // The rows of the TV page: country, channel, and the fresh episode's day and time.
    static List<String> rows(FragmentActivity_Schedule schedule) {
        ViewPager pager = schedule.findViewById(R.id.viewpager);
        ListView list = pager.getChildAt(0).findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each index, so every item is
            // read, not only those the ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_country_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_channel_name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_day)).getText() + " " + ((TextView) row.findViewById(R.id.tv_time)).getText());
        }
        return rows;
    }

    static void waitForRows(FragmentActivity_Schedule schedule, String... rows) {
        // Polls because the rows arrive after the screen opens; the expected rows double as the
        // wait's description, so a timeout names what was awaited.
        AppRun.waitFor(Arrays.toString(rows), () -> rows(schedule).equals(Arrays.asList(rows)));
    }

    @Test
    public void tvPageListsOnlyTheChosenCountrysChannels() {
        FragmentActivity_Schedule schedule = open(AppRun.dashboard(0));
        Spinner countries = schedule.findViewById(R.id.spCountry);
        assertEquals("Pakistan", countries.getSelectedItem());
        waitForRows(schedule, "Pakistan PTV Home Saturday 20:00", "Pakistan Hum TV Sunday 21:00");

        // Changing the spinner alone refilters the page to the second country's single channel.
        countries.setSelection(1);
        waitForRows(schedule, "Kenya KTN Sunday 20:00");

        // The country button opens a custom menu; picking an entry hides it (INVISIBLE, not GONE),
        // relabels the button and filters the rows the same way the spinner does.
        schedule.findViewById(R.id.btn_country).performClick();
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.custom_menu).getVisibility());
        schedule.findViewById(R.id.txt_country_3).performClick();
        assertEquals(View.INVISIBLE, schedule.findViewById(R.id.custom_menu).getVisibility());
        assertEquals("Tanzania", ((Button) schedule.findViewById(R.id.btn_country)).getText().toString());
        waitForRows(schedule, "Tanzania TBC1 Friday 20:00");
    }

    @Test
    public void aLaterVisitChoosesFromTheStoredSchedule() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        // The first visit loads the schedule; the second, from the same dashboard, must still show
        // Pakistan first and filter to Ethiopia at spinner index 3.
        open(dashboard);
        FragmentActivity_Schedule schedule = open(dashboard);
        waitForRows(schedule, "Pakistan PTV Home Saturday 20:00", "Pakistan Hum TV Sunday 21:00");
        ((Spinner) schedule.findViewById(R.id.spCountry)).setSelection(3);
        waitForRows(schedule, "Ethiopia EBC Saturday 20:00");
    }

    // Opens the screen while a server reply lacks its "data" array: the server's message shows
    // and the loading dialog closes.
    static void openWithoutData(ActivityDashboard dashboard) {
        // Clears earlier toasts so the wait can only pass on a toast raised by this visit.
        ShadowToast.reset();
        dashboard.findViewById(R.id.btn_schedule).performClick();
        FragmentActivity_Schedule schedule = AppRun.follow(FragmentActivity_Schedule.class);
        AppRun.waitFor("the server's message", () -> "Unknown request".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog has to be dismissed on this failure path too, not only after a full
        // load.
        assertFalse(schedule.pDialog.isShowing());
    }

    @Test
    public void aReplyWithoutDataShowsTheServersMessageAndTheNextVisitFetchesAgain() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        // Both URLs are saved before any change so the finally block can restore them even if a
        // wait times out.
        String countries = Constants.url_countries, tv = Constants.schedule_tv_url;
        try {
            Constants.url_countries = Constants.host + "api/none";
            openWithoutData(dashboard);
            // The countries URL is restored before the TV URL is broken, so the second visit fails
            // on the TV request alone; the final open shows the full Pakistan rows, so neither
            // failure left partial data behind.
            Constants.url_countries = countries;
            Constants.schedule_tv_url = Constants.host + "api/none";
            openWithoutData(dashboard);
        } finally {
            Constants.url_countries = countries;
            Constants.schedule_tv_url = tv;
        }
        waitForRows(open(dashboard), "Pakistan PTV Home Saturday 20:00", "Pakistan Hum TV Sunday 21:00");
    }

    @Test
    public void translatedMenuNamesAndShowsTheScreensItOpens() {
        // The dashboard built with argument 1 yields the translated menu labels checked below.
        ActivityDashboard dashboard = AppRun.dashboard(1);
        FragmentActivity_Schedule schedule = open(dashboard);
        // Back finishes this screen, so a fresh schedule screen is opened for the menu check.
        schedule.findViewById(R.id.btn_back).performClick();
        assertTrue(schedule.isFinishing());
        // Labels, icons and target screens are matched by position.
        AppRun.checkMenu(open(dashboard),
                new String[]{"Chansons", "Playlist", "Artistes", "Galerie Musique", "Retrouvez-nous"},
                new int[]{R.drawable.menu_songs, R.drawable.menu_playlist, R.drawable.menu_artists, R.drawable.menu_gallery, R.drawable.menu_follow_us},
                ActivitySongs.class, FragmentActivity_BM.class, FragmentActivityArtists.class, ActivityGallery.class, ActivityFollowUs.class);
    }
}
