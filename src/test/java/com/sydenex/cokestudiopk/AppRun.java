package com.sydenex.cokestudiopk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Runs the app as a user would under Robolectric: against the stub server, from ActivitySplash,
 * following each screen the app starts.
 */
public class AppRun {

    static {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Runs the main looper until the condition holds, while the app's background work goes on.
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // The next screen the app starts, from anywhere in the app.
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    // Opens the next screen the app starts, which must be of the given class.
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        System.out.println("Opened " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static ActivitySplash splash() {
        System.out.println("Opened ActivitySplash");
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    // Starts the app and picks the language at the given row of the language list.
    public static ActivityDashboard dashboard(int language) {
        splash();
        ActivityLanguage languages = follow(ActivityLanguage.class);
        ListView list = languages.findViewById(R.id.sp_language);
        shadowOf(list).performItemClick(language);
        return follow(ActivityDashboard.class);
    }

    // Runs the next service the app starts, which must be of the given class, and lists it as the
    // app's running service, as the device would.
    public static <T extends Service> ServiceController<T> service(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    // Picks the item with the given id in the popup menu shown last.
    public static void menuItem(int id) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) {
                items.performItemClick(null, i, 0);
                return;
            }
        }
        fail("No menu item " + id);
    }

    /**
     * DownloadManager.Request as on a device where the app, which targets SDK 28, keeps the legacy
     * view of external storage: any folder there is a destination. Robolectric's own shadow takes
     * only the standard folders from SDK 29 on, whatever the app targets.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }
}
