/*
 * Performs one blocking HTTP request per call and turns the response body into a JSONObject. The
 * name-value pairs are URL-encoded as UTF-8 and joined with '&', then appended to the URL for GET
 * or written as the body for POST. Because it blocks on the network, callers must run it off the
 * main thread.
 */
package com.sydenex.cokestudiopk.support;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a request to the app's server and parses its JSON answer.
 */
public class JSONParser {

    // GET sends the pairs as a query string, POST as a form. Any failure gives an empty object.
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair pair : params) {
                // Separators go only between pairs, so pairs a=1 and b=2 become "a=1&b=2".
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            if (method.equals("GET") && query.length() > 0) {
                // Adds "&" when the URL already has a query and "?" otherwise: "x?p=1" plus "q=2"
                // gives "x?p=1&q=2".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A method other than GET or POST sends a plain GET with the pairs dropped.
            if (method.equals("POST")) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws for error statuses such as 404 or 500, so those responses also
            // give an empty object.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            conn.disconnect();
            // A body that is not a JSON object, such as a top-level array, also ends in the catch.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSON Parser", "Request to " + url + " failed: " + e);
            return new JSONObject();
        }
    }
}
