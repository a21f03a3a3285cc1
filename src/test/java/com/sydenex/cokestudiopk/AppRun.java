/*
 * Drives the app under Robolectric the way a user would, for every test class in this package. A
 * static block starts the stub server when the class is first loaded, before any test can reach
 * it. waitFor pumps the main looper and polls a condition until a 20-second deadline. nextStarted,
 * follow and startService each take the next intent from the application's queue of started
 * components, so every intent is consumed once and in start order. The remaining helpers chain
 * these steps: splash, then language, then dashboard; spinner rows; popup menu items.
 */
package com.sydenex.cokestudiopk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Runs the app as a user would under Robolectric: against the stub server, from ActivitySplash,
 * following each screen the app starts.
 */
public class AppRun {

    static {
        // An exception here fails the class's static initialisation, so every test that touches
        // AppRun fails instead of running without a server.
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Runs the main looper until the condition holds, while the app's background work goes on.
    public static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline, 20000 ms from now, shared by every pass of the loop below.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs everything queued on the main looper, so results that background threads have
            // posted are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that comes true on the last pass still
            // succeeds; fail throws, which is the only other way out of the loop.
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                // The short sleep lets the app's background threads make progress between polls:
                // roughly 1000 polls before the deadline.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // The next screen the app starts, from anywhere in the app. The system's permission dialog
    // (ActivityDashboard asks at every start) is passed over: it is not one of the app's screens.
    public static Intent nextStarted() {
        // A one-slot array, because the lambda may only capture effectively final locals; it keeps
        // the last intent popped from the queue.
        final Intent[] next = new Intent[1];
        // Each poll pops one intent, so a permission request is discarded and the next poll looks
        // at what follows it; the first intent of any other action ends the wait.
        waitFor("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    // Opens the next screen the app starts, which must be of the given class.
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = nextStarted();
        // Comparing class names before building the activity makes a wrong screen fail with both
        // names shown.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        System.out.println("Opened " + cls.getSimpleName());
        // The intent is passed to the controller so the screen reads the same extras the app put
        // in it; setup runs the lifecycle through resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    // Runs the next service the app starts, which must be of the given class, and lists it among
    // the running services, as a device does.
    public static <T extends Service> T startService(Class<T> cls) {
        // Unlike nextStarted this does not wait, so the app must already have started the service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Copies the current list and adds this service to it, so services registered by earlier
        // calls stay listed and the app sees this one as running.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(Integer.MAX_VALUE));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        running.add(info);
        shadowOf(manager).setServices(running);
        System.out.println("Started " + cls.getSimpleName());
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, with the same intent the
        // app sent.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    public static ActivitySplash splash() {
        System.out.println("Opened ActivitySplash");
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    // Starts the app and picks the language at the given row of the language list.
    public static ActivityDashboard dashboard(int language) {
        // Splash must lead to the language screen; follow fails otherwise.
        splash();
        ActivityLanguage languages = follow(ActivityLanguage.class);
        ListView list = languages.findViewById(R.id.sp_language);
        // Clicks the row at the given position, as a tap would; the app then starts the dashboard.
        shadowOf(list).performItemClick(language);
        return follow(ActivityDashboard.class);
    }

    // Checks each row after the first of a screen's navigation spinner: its label and icon, and the
    // screen it opens when picked.
    public static void checkMenu(Activity screen, String[] labels, int[] icons, Class<?>... screens) {
        Spinner menu = screen.findViewById(R.id.spinner1);
        // Row 0 is skipped, so labels, icons and screens hold one entry per row starting at row 1:
        // row 3 uses index 2.
        for (int row = 1; row < menu.getCount(); row++) {
            View view = menu.getAdapter().getDropDownView(row, null, menu);
            assertEquals(labels[row - 1], ((TextView) view.findViewById(R.id.title_menu)).getText().toString());
            assertEquals(icons[row - 1], shadowOf(((ImageView) view.findViewById(R.id.iv_menu_icon)).getDrawable()).getCreatedFromResId());
            // Selecting the row makes the app start a screen; nextStarted consumes that intent, so
            // the next row is checked against its own intent only.
            menu.setSelection(row);
            assertEquals(screens[row - 1].getName(), nextStarted().getComponent().getClassName());
        }
    }

    // Picks the item with the given id in the popup menu shown last.
    public static void menuItem(int id) {
        // The popup's content must be a ListView whose items are MenuItems.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) {
                // Clicks by position with no view and id 0.
                items.performItemClick(null, i, 0);
                return;
            }
        }
        // Reached only when no item has the id.
        fail("No menu item " + id);
    }
}
