/*
 * Holds public static fields: endpoint URLs built from host, storage and locale values, and
 * mutable state the screens share. The URLs are joined from host once, when the class first loads,
 * so assigning a new host later leaves them pointing at the old one.
 */
package com.sydenex.cokestudiopk.support;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's server addresses and the values the screens share while the app runs.
 */
public class Constants {
    // The app's server. It points at the stub server on this machine (stubs/server/StubServer.java).
    public static String host = "http://127.0.0.1:8350/";

    /**
     * Each endpoint is host followed by a path, so versions_url ends in "api/versions".
     */
    public static String versions_url = host + "api/versions";
    public static String api_keys_url = host + "api/api_keys";
    public static String language_url = host + "api/languages";
    public static String seasons_url = host + "api/seasons";
    public static String gallery_url = host + "api/gallery";
    public static String url_survey = host + "api/survey";
    public static String songs_url = host + "api/songs";
    public static String artists_url = host + "api/artists";
    public static String url_countries = host + "api/countries";
    public static String schedule_tv_url = host + "api/schedule_tv";
    public static String schedule_radio_url = host + "api/schedule_radio";
    // Background images are this prefix followed by "<n>.jpg"
    public static String url_bg = host + "img/bg_";

    // Downloads go to the hidden folder "." + folderName on external storage
    public static String folderName = "CokeStudio";

    /**
     * Not final, so code anywhere in the app can replace it at run time, and every reader then
     * sees the new value.
     */
    public static String countryCode = "PK";
    public static String android_id = "";
    // 1 opens the downloads tab once
    public static int open_downloads_tab = 0;
    // Download progress in percent per download id, in the order the downloads started
    public static Map<Long, Float> dlProgress = new LinkedHashMap<Long, Float>();
}
