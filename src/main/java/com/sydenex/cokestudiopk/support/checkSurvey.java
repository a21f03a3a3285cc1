package com.sydenex.cokestudiopk.support;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.sydenex.cokestudiopk.ActivityDashboard;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on a background thread to ask the survey endpoint, by language and device, whether a survey
 * is available, then shows a survey dialog on the UI thread when the reply succeeds and carries a
 * URL; arguments passed to execute are ignored.
 */
public class checkSurvey extends AsyncTask<String, String, Boolean> {
    JSONObject json;
    JSONParser jParser = new JSONParser();
    /**
     * res and rndURL are set in doInBackground and read in onPostExecute, which AsyncTask runs
     * afterwards.
     */
    boolean res = false;
    String status = "";
    /**
     * An empty value means no survey URL arrived, so no dialog is shown.
     */
    String rndURL = "";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String lang_id = Utilities.loadData(ActivityDashboard.context, "lang_id");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("lang_id", lang_id));
        parameters.add(new BasicNameValuePair("device_id", Constants.android_id));

        // getting JSON string from URL
        json = jParser.makeHttpRequest(Constants.url_survey, "POST", parameters);

        Log.d("TAG", json.toString());

        try {
            status = json.getString("status");
            // Any other status, or a missing "status" key caught below, leaves res false.
            if (status.equalsIgnoreCase("SUCCESS")) {
                res = true;

                if (json.has("rndUrl")) {
                    rndURL = json.getString("rndUrl");
                }

            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.d("exe", ex.toString());
        }
        return res;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {

            // A SUCCESS reply without "rndUrl" still returns true but shows nothing.
            if (!rndURL.equalsIgnoreCase("")) {
                final DialogueSurvey mCustomDialog = new DialogueSurvey(ActivityDashboard.context, rndURL);
                // The back button cannot dismiss this dialog.
                mCustomDialog.setCancelable(false);
                // The window background is fully transparent.
                mCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mCustomDialog.show();
            }

        }

    }
}
