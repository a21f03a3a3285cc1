/*
 * Tests the Follow Us screen, opened from the dashboard in the chosen language: a background image
 * loaded from the season's gallery data, the social buttons' view intents, the back button, and
 * the spinner's labels and the screen one of them opens.
 */
package com.sydenex.cokestudiopk;

import static com.sydenex.cokestudiopk.AppRun.follow;
import static com.sydenex.cokestudiopk.AppRun.nextStarted;
import static com.sydenex.cokestudiopk.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import com.sydenex.cokestudiopk.support.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FollowUsTest {
    /**
     * Application context, used to read resources and stored data.
     */
    Context app = RuntimeEnvironment.getApplication();

    // Starts the app in the language at the given row and opens Follow us from the dashboard.
    static ActivityFollowUs followUs(int language) {
        AppRun.dashboard(language).findViewById(R.id.btn_follow_us).performClick();
        return follow(ActivityFollowUs.class);
    }

    @Test
    public void backgroundIsAGalleryImageOfTheSeason() {
        ActivityFollowUs screen = followUs(0);
        ImageView bg = screen.findViewById(R.id.iv_bg);
        // Picasso hands over its results in batches every 200 ms, so the host's clock moves on too
        waitFor("the background image", () -> {
            // Moving the main looper's clock on 50 ms per poll lets Picasso's batched delivery
            // reach the view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return bg.getDrawable() != null;
        });
        Utilities utils = new Utilities(app);
        // Loading the background also stores the gallery's four full-size images and version "4".
        assertEquals(4, utils.loadArray(app, "1_s1_gall_full_img").length);
        assertEquals("4", Utilities.loadData(app, "1_1_versions_gallery_old"));
    }

    @Test
    public void socialButtonsOpenTheirLinks() {
        ActivityFollowUs screen = followUs(0);
        int[] buttons = {R.id.btn_fb, R.id.btn_twitter, R.id.btn_youtube, R.id.btn_snapchat, R.id.btn_soundcloud,
                R.id.btn_website, R.id.btn_instagram};
        // The Snapchat and SoundCloud links are compared as literals; the others come from string
        // resources.
        String[] links = {app.getString(R.string.url_facebook), app.getString(R.string.url_twitter),
                app.getString(R.string.url_youtube), "https://www.snapchat.com/add/example-account",
                "https://soundcloud.com/example-user", app.getString(R.string.url_website),
                app.getString(R.string.url_instagram)};
        // Each click's intent is consumed before the next click, so button i is checked against
        // link i.
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
    }

    @Test
    public void backButtonClosesTheScreen() {
        ActivityFollowUs screen = followUs(0);
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuLabelsNameTheScreensTheyOpen() {
        ActivityFollowUs screen = followUs(1);
        Spinner menu = screen.findViewById(R.id.spinner1);
        // Language row 1 gives French labels; indexes 3 to 5 count from the spinner's first item.
        assertEquals("Artistes", menu.getAdapter().getItem(3));
        assertEquals("Galerie Musique", menu.getAdapter().getItem(4));
        assertEquals("Horaire", menu.getAdapter().getItem(5));
        // Selecting item 3 opens the artists screen and finishes this one.
        menu.setSelection(3);
        assertEquals(FragmentActivityArtists.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
