package com.sydenex.cokestudiopk;

import static com.sydenex.cokestudiopk.AppRun.follow;
import static com.sydenex.cokestudiopk.AppRun.nextStarted;
import static com.sydenex.cokestudiopk.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.DialogueAppRater;
import com.sydenex.cokestudiopk.support.DialogueSurvey;
import com.sydenex.cokestudiopk.support.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Context app = RuntimeEnvironment.getApplication();

    String pref(String key) {
        return Utilities.loadData(app, key);
    }

    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = cm.getActiveNetworkInfo();

    void online(boolean on) {
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    // Waits until the app's queued AsyncTasks have run and posted their results.
    static void finishTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("the app's tasks", done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Starts the app again, as from the launcher, once a language was chosen.
    ActivityDashboard relaunch() {
        AppRun.splash();
        return follow(ActivityDashboard.class);
    }

    // Records the rating dialog as last shown a week ago, as a launch a week back would have.
    void aWeekPassed() {
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DATE, -7);
        Utilities.saveData(app, "prev_7_days", String.valueOf(weekAgo.get(Calendar.DATE)));
    }

    // The dialogs of the given class shown so far, oldest first.
    static <T extends Dialog> List<T> shown(Class<T> cls) {
        List<T> shown = new ArrayList<T>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(dialog)) {
                shown.add(cls.cast(dialog));
            }
        }
        return shown;
    }

    @Test
    public void splashOnlineOpensTheLanguageList() throws Exception {
        AppRun.splash();
        ActivityLanguage languages = follow(ActivityLanguage.class);
        assertEquals("2", pref("versions_seasons_new"));
        assertEquals("2", pref("versions_languages_old"));
        assertEquals("a41c0e52d7", new JSONArray(pref("api_keys")).getJSONObject(0).getString("client_id"));
        ListView list = languages.findViewById(R.id.sp_language);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Français", list.getAdapter().getItem(1));
    }

    @Test
    public void splashOpensTheDashboardOnceALanguageWasChosen() {
        AppRun.dashboard(0);
        relaunch();
    }

    @Test
    public void offlineSplashWithoutStoredLanguagesStaysAndSaysSo() {
        online(false);
        AppRun.splash();
        assertEquals(app.getString(R.string.msg_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineSplashWithStoredLanguagesMovesOnAfterFiveSeconds() {
        AppRun.splash();
        follow(ActivityLanguage.class);
        online(false);
        AppRun.splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        follow(ActivityLanguage.class);
    }

    @Test
    public void languageTapSavesTheChoiceDownloadsEverySeasonAndOpensTheDashboard() throws Exception {
        AppRun.splash();
        ActivityLanguage languages = follow(ActivityLanguage.class);
        shadowOf((ListView) languages.findViewById(R.id.sp_language)).performItemClick(1);
        ActivityDashboard dashboard = follow(ActivityDashboard.class);
        assertEquals("2", pref("lang_id"));
        assertEquals("Français", pref("language"));
        assertEquals("Season 1", new JSONObject(pref("1_seasons")).getJSONArray("data").getJSONObject(0).getString("title"));
        assertEquals("Saison 2", new JSONObject(pref("2_seasons")).getJSONArray("data").getJSONObject(1).getString("title"));
        assertEquals("2", pref("versions_seasons_old"));
        assertEquals("Français", ((TextView) dashboard.findViewById(R.id.btn_lang)).getText().toString());
    }

    @Test
    public void languageTapOfflineNeedsSeasonsDownloadedBefore() {
        AppRun.splash();
        ActivityLanguage languages = follow(ActivityLanguage.class);
        online(false);
        shadowOf((ListView) languages.findViewById(R.id.sp_language)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.msg_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        online(true);
        shadowOf((ListView) languages.findViewById(R.id.sp_language)).performItemClick(0);
        ActivityDashboard dashboard = follow(ActivityDashboard.class);
        online(false);
        dashboard.findViewById(R.id.btn_lang).performClick();
        languages = follow(ActivityLanguage.class);
        shadowOf((ListView) languages.findViewById(R.id.sp_language)).performItemClick(1);
        follow(ActivityDashboard.class);
        assertEquals("2", pref("lang_id"));
    }

    @Test
    public void languageTapWhenTheServerIsNotReachedLetsTheUserTryAgain() {
        AppRun.splash();
        ActivityLanguage languages = follow(ActivityLanguage.class);
        ListView list = languages.findViewById(R.id.sp_language);
        String host = Constants.host;
        Constants.host = "http://127.0.0.1:1/";
        try {
            shadowOf(list).performItemClick(0);
            waitFor("the timeout message", () -> app.getString(R.string.msg_timeout).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Constants.host = host;
        }
        assertFalse(languages.pDialog.isShowing());
        shadowOf(list).performItemClick(0);
        follow(ActivityDashboard.class);
    }

    @Test
    public void dashboardWithoutSeasonsStillOpensTheLanguageList() {
        String seasons = Constants.seasons_url;
        Constants.seasons_url = Constants.host + "api/none";
        try {
            ActivityDashboard dashboard = AppRun.dashboard(0);
            dashboard.findViewById(R.id.btn_lang).performClick();
            follow(ActivityLanguage.class);
        } finally {
            Constants.seasons_url = seasons;
        }
    }

    @Test
    public void seasonSpinnerSavesTheChosenSeason() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        Spinner seasons = dashboard.findViewById(R.id.sp_season);
        assertEquals("Season 2", seasons.getAdapter().getItem(1));
        assertEquals("1", pref("season_select"));
        seasons.setSelection(1);
        waitFor("season 2 to be saved", () -> pref("season_select").equals("2"));
        assertEquals("1", pref("sp_position"));
    }

    @Test
    public void dashboardButtonsOpenTheirScreens() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        int[] buttons = {R.id.btn_lang, R.id.btn_songs, R.id.btn_playlist, R.id.btn_artist, R.id.btn_gallery,
                R.id.btn_schedule, R.id.btn_follow_us};
        Class<?>[] screens = {ActivityLanguage.class, ActivitySongs.class, FragmentActivity_BM.class,
                FragmentActivityArtists.class, ActivityGallery.class, FragmentActivity_Schedule.class, ActivityFollowUs.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void dashboardAsksForPermissionsAndWarnsWhenRefused() {
        ActivityDashboard dashboard = AppRun.dashboard(0);
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(4, request.requestedPermissions.length);
        int denied = PackageManager.PERMISSION_DENIED;
        dashboard.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{0, denied, 0, 0});
        assertEquals("Cannot use this feature without requested permission", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        dashboard.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{0, 0, 0, denied});
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        assertNull(shadowOf(relaunch()).getLastRequestedPermission());
    }

    @Test
    public void ratingDialogShowsWeeklyUntilTheAppIsRated() {
        AppRun.dashboard(0);
        DialogueAppRater rater = shown(DialogueAppRater.class).get(0);
        assertTrue(rater.isShowing());
        rater.findViewById(R.id.btn_later).performClick();
        assertFalse(rater.isShowing());
        assertEquals("", pref("rate_app"));

        relaunch();
        assertEquals(1, shown(DialogueAppRater.class).size());

        aWeekPassed();
        relaunch();
        assertEquals(2, shown(DialogueAppRater.class).size());
        rater = shown(DialogueAppRater.class).get(1);
        rater.findViewById(R.id.btn_rate).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(rater.isShowing());

        aWeekPassed();
        relaunch();
        assertEquals(2, shown(DialogueAppRater.class).size());
    }

    @Test
    public void surveyShowsWhenTheServerOffersOneForTheLanguageAndDevice() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ActivityDashboard dashboard = AppRun.dashboard(0);
        waitFor("the survey", () -> shown(DialogueSurvey.class).size() == 1);
        DialogueSurvey survey = shown(DialogueSurvey.class).get(0);
        WebView page = survey.findViewById(R.id.wv_survey);
        assertEquals("http://127.0.0.1:8350/page/survey_english.html", shadowOf(page).getLastLoadedUrl());
        survey.findViewById(R.id.btn_close).performClick();
        assertFalse(survey.isShowing());

        // The server offers no survey in French
        dashboard.findViewById(R.id.btn_lang).performClick();
        ActivityLanguage languages = follow(ActivityLanguage.class);
        shadowOf((ListView) languages.findViewById(R.id.sp_language)).performItemClick(1);
        follow(ActivityDashboard.class);
        finishTasks();
        assertEquals(1, shown(DialogueSurvey.class).size());
    }
}
