// Stand-in for Google Tag Manager's DataLayer (not served here): only the members the app calls.
// Pushed events are logged, not sent.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

    public void pushEvent(String eventName, Map<String, Object> update) {
        Log.d("DataLayer", eventName + " " + update);
    }

    public static Map<String, Object> mapOf(Object... objects) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i + 1 < objects.length; i += 2) {
            map.put(String.valueOf(objects[i]), objects[i + 1]);
        }
        return map;
    }
}
