/*
 * Stores itself in a static field at startup so other code can reach it. Each tracking call
 * becomes one data-layer push made of an event name plus a key-value map.
 */
package com.sydenex.cokestudiopk.analytics;

import android.app.Application;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

/**
 * The application; it hands screen views and events to the Tag Manager data layer.
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        // Returns null until onCreate has run.
        return mInstance;
    }

    public void trackScreenView(String screenName) {
        TagManager.getInstance(this).getDataLayer().pushEvent("openScreen",
                DataLayer.mapOf("screenName", screenName));
    }

    public void trackEvent(String category, String action, String label) {
        // All three values go into one map, keyed category, action and label.
        TagManager.getInstance(this).getDataLayer().pushEvent("event",
                DataLayer.mapOf("category", category, "action", action, "label", label));
    }
}
