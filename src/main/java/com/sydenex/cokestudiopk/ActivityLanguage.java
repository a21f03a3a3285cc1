/*
 * Lists the languages stored as JSON under "languages" and lets the user pick one. A pick saves
 * its title and lang_id first, then checks connectivity. If online and the global seasons version
 * differs from the recorded one, LoadSeasons fetches the seasons of every language id, caches each
 * reply, records the version and opens the dashboard. If the version matches, or the device is
 * offline with a version already recorded, the dashboard opens directly. The heading text is
 * translated according to the lang_id saved before this screen opened.
 */
package com.sydenex.cokestudiopk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydenex.cokestudiopk.analytics.MyApplication;
import com.sydenex.cokestudiopk.support.Class_Dialog_Loading;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.JSONParser;
import com.sydenex.cokestudiopk.support.Utilities;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLanguage extends AppCompatActivity {

    Context context = this;

    ListView sp_language;
    /**
     * Parallel arrays: list position i gives both the shown title and the id that is saved.
     */
    String[] arr_languages;
    String[] arr_languagesID;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.pushEvent("openScreen", DataLayer.mapOf(
                "screenName", getClass().getSimpleName()
        ));

        // List the languages ----------------------------------------------------------------------------------------------------------------------------------

        JSONObject data = null;

        try {
            // Expects an object whose "data" array holds entries with "title" and "lang_id". For
            // example, two entries give a two-row list with the ids at the same positions.
            data = new JSONObject(Utilities.loadData(ActivityLanguage.this, "languages"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray arr = data.getJSONArray("data");
            arr_languages = new String[arr.length()];
            arr_languagesID = new String[arr.length()];

            for (int i = 0; i < arr.length(); i++) {
                JSONObject c = arr.getJSONObject(i);
                arr_languages[i] = c.getString("title");
                arr_languagesID[i] = c.getString("lang_id");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        sp_language = (ListView)findViewById(R.id.sp_language);
        // The row layout passed to super is never used, because getView inflates custom_spinner
        // instead.
        sp_language.setAdapter(new MyAdapter(getApplicationContext(), android.R.layout.activity_list_item, arr_languages));

        sp_language.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TAG", arr_languages[position]);
                // The pick is tracked and both values are saved before any loading starts, so they
                // persist even if the check times out or the download fails.
                MyApplication.getInstance().trackEvent("Language","Select",arr_languages[position]);
                Utilities.saveData(ActivityLanguage.this, "language", arr_languages[position]);
                Utilities.saveData(ActivityLanguage.this, "lang_id", arr_languagesID[position]);

                pDialog = Class_Dialog_Loading.create(context);
                // Not cancelable, so the user waits for the handler result or for LoadSeasons.
                pDialog.setCancelable(false);
                pDialog.show();

                Utilities utils = new Utilities(context);
                if (utils.isConnectingToInternet()) {
                    Utilities.isNetworkAvailable(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                default:
                                    pDialog.dismiss();
                                    try {
                                        Utilities.Toast(context, getResources().getString(R.string.msg_timeout));
                                    } catch (Exception e) {
                                    }
                                    break;

                                case 1:
                                    // A single global seasons version covers the cached seasons of
                                    // all languages, which is why LoadSeasons downloads every
                                    // language rather than just the selected one.
                                    boolean seasons_up_to_date = Utilities.loadData(context, "versions_seasons_new").equalsIgnoreCase(Utilities.loadData(context, "versions_seasons_old"));

                                    if (!seasons_up_to_date) {
                                        new LoadSeasons().execute();
                                    } else {
                                        pDialog.dismiss();

                                        startActivity(new Intent(getApplicationContext(), ActivityDashboard.class));
                                        finish();
                                    }

                                    break;
                            }
                        }
                    }, 10000);
                } else {
                    pDialog.dismiss();
                    // When offline, an empty recorded version means seasons were never cached, so
                    // the user stays here with the no-internet message.
                    if (Utilities.loadData(context, "versions_seasons_old").equalsIgnoreCase("")) {
                        Utilities.Toast(context, getResources().getString(R.string.msg_internet));
                    } else {
                        startActivity(new Intent(getApplicationContext(), ActivityDashboard.class));
                        finish();
                    }
                }
            }
        });

        // Translate  ----------------------------------------------------------------------------------------------------------------------------------

    if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
        TextView label = (TextView) findViewById(R.id.textView);
        label.setText("Sélectionnez une langue");
    }else if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
        TextView label = (TextView) findViewById(R.id.textView);
        label.setText("ቋንቋ ይምረጡ");
    }else if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
        TextView label = (TextView) findViewById(R.id.textView);
        label.setText("Chagua Lugha");
    }else if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
        TextView label = (TextView) findViewById(R.id.textView);
        label.setText("Seleccionar Idioma");
    }


    }

    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        /**
         * Each row is inflated fresh and shows arr_languages at the given position.
         */
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            View row = getLayoutInflater().inflate(R.layout.custom_spinner, prnt, false);

            TextView language = (TextView) row.findViewById(R.id.textView1);
            language.setText(arr_languages[position]);


            return row;
        }
    }

    // --• Asynctask to load the seasons of every language ------------------------------------
    class LoadSeasons extends AsyncTask<String, Void, String> {

        JSONParser jParser = new JSONParser();
        JSONObject json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // Runs one sequential POST per language id and saves each reply under "<id>_seasons".
            // For example, ids {"1","2"} fill "1_seasons" and "2_seasons". json keeps only the
            // last reply, and its text is returned.
            for (int i = 0; i < arr_languagesID.length; i++) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("lang_id", arr_languagesID[i]));

                json = jParser.makeHttpRequest(Constants.seasons_url, "POST", params);
                Utilities.saveData(context, arr_languagesID[i] + "_seasons", json.toString());
            }

            return json.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("ASS","WOW 2 "+result);
            // The version is recorded and the dashboard opened only when the last reply's text is
            // non-empty; the dialog is dismissed just on that path.
            if(!result.equalsIgnoreCase("")){
                pDialog.dismiss();
                Utilities.saveData(context, "versions_seasons_old", Utilities.loadData(context, "versions_seasons_new"));
                startActivity(new Intent(getApplicationContext(), ActivityDashboard.class));
                finish();
            }
        }
    }
}
