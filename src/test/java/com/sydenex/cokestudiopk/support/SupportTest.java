package com.sydenex.cokestudiopk.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void getSendsTheParametersAsAQueryString() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("lang_id", "2"));
        JSONArray data = new JSONParser().makeHttpRequest(Constants.seasons_url, "GET", params).getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("Saison 1", data.getJSONObject(0).getString("title"));
    }

    @Test
    public void postSendsTheParametersAsAForm() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("lang_id", "1"));
        params.add(new BasicNameValuePair("season", "2"));
        params.add(new BasicNameValuePair("country", "PK"));
        JSONArray data = new JSONParser().makeHttpRequest(Constants.songs_url, "POST", params).getJSONArray("data");
        assertEquals(5, data.length());
        assertEquals("Morning Tide", data.getJSONObject(0).getString("song_name"));
    }

    @Test
    public void aFailedRequestGivesAnEmptyObject() {
        JSONObject json = new JSONParser().makeHttpRequest("http://127.0.0.1:1/", "GET", new ArrayList<NameValuePair>());
        assertEquals(0, json.length());
    }

    @Test
    public void storedArraysKeepValuesHoldingCommas() {
        Context context = RuntimeEnvironment.getApplication();
        Utilities utils = new Utilities(context);
        String[] values = {"Ali Raza, Sara Khan", "", "a,b,,c"};
        utils.saveArray(context, values, "key");
        assertArrayEquals(values, utils.loadArray(context, "key"));
        assertEquals(0, utils.loadArray(context, "missing").length);
    }
}
