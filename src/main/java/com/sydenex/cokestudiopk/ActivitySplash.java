/*
 * Shows a full-screen animated splash while it loads a Tag Manager container and decides which
 * screen to open next. Online, a network check starts a chain of background requests: LoadVersions
 * saves one version number per table under a "_new" key, LoadSoundcloudKeys saves the key list,
 * then selectLanguage downloads the language list only when its new version differs from the
 * stored "_old" one. Offline, it goes on after five seconds if a language version was stored
 * before, and otherwise shows a message and stays put. Every step shares state through values
 * saved and loaded by Utilities. The flow ends by opening the language chooser when no lang_id is
 * saved, or the dashboard otherwise.
 */
package com.sydenex.cokestudiopk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sydenex.cokestudiopk.gtm.ContainerHolderSingleton;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.JSONParser;
import com.sydenex.cokestudiopk.support.Utilities;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {
    Context context = this;
    AnimationDrawable anim_sp;
    /**
     * Field initializers run in order, so context already holds this activity when Utilities is
     * built.
     */
    Utilities utils = new Utilities(context);

    ImageView iv_spikes;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        session = new SessionManager(context);
        // Runs on every launch, before any network or version check.
        session.setLogin(true);


        Constants.countryCode = "PK";
        TagManager tagManager = TagManager.getInstance(this);
        // R.raw.gtm_playstore is the bundled default container, used when no saved or network
        // container can be had.
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault("GTM-XXXXXX", R.raw.gtm_playstore);
        // The onResult method will be called as soon as one of the following happens:
        //     1. a saved container is loaded
        //     2. if there is no saved container, a network container is loaded
        //     3. the 2-second timeout occurs
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is stored before the status check, so a failed holder is still kept
                // in the singleton.
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                Container container = containerHolder.getContainer();
                // On failure the custom macros and tag are never registered for this holder.
                if (!containerHolder.getStatus().isSuccess()) {
                    Log.e("CuteAnimals", "failure loading container");
                    Toast.makeText(context,"failure loading container",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Registers on the current container now; the listener below repeats this for each
                // container that becomes available later.
                ContainerLoadedCallback.registerCallbacksForContainer(container);
                containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());

            }
        }, 2000, TimeUnit.MILLISECONDS);

        try {
            iv_spikes = (ImageView) findViewById(R.id.iv_spikes);

            // Glide plays the animated drawable into iv_spikes.
            Glide.with(context).load(R.drawable.splash_gif_anim).into(iv_spikes);

         if (utils.isConnectingToInternet()) {

                Utilities.isNetworkAvailable(new Handler() {
                    @SuppressLint("HandlerLeak")
                    @Override
                    public void handleMessage(Message message) {

                        // what == 1 means the network check succeeded
                        if (message.what != 1) {
                            // Any exception while showing the message or stopping the animation is
                            // ignored.
                            try {
                                utils.Toast(context, getResources().getString(R.string.msg_timeout));
                                anim_sp.stop();
                            } catch (Exception e) { }
                        } else {
                            // Starts the chain LoadVersions, then LoadSoundcloudKeys, then
                            // selectLanguage; each step runs only from the previous one's
                            // onPostExecute.
                            new LoadVersions().execute(Constants.versions_url);
                        }
                    }
                }, 10000);
            } else {
                String versions_languages_old = utils.loadData(context, "versions_languages_old");
                // A non-empty old language version means an earlier online launch saved a language
                // list, so the cached data is used after a 5000 ms delay.
                if (!versions_languages_old.equalsIgnoreCase("")) {

                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            selectLanguage();
                        }
                    }, 5 * 1000);
                } else {

                    // With no network and no cached languages, the splash stays on screen and
                    // nothing else is started.
                    utils.Toast(context, getResources().getString(R.string.msg_internet));
                    anim_sp.stop();
                }
            }
        } catch (Exception e) { }

        printHashKey();
    }

    /**
     * Fetches the table version list from the URL passed to execute and saves each version for the
     * later comparison in selectLanguage.
     */
    class LoadVersions extends AsyncTask<String, String, Boolean> {
        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONArray data = null;
        boolean res = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<NameValuePair> params_temp = new ArrayList<NameValuePair>();
            Log.d("URL","version : "+Constants.versions_url);
            // params[0] is the URL; the request sends an empty parameter list.
            json = jParser.makeHttpRequest(params[0], "GET", params_temp);
            try {
                // res is set before parsing, so a JSONException is only printed and the task still
                // returns true.
                res = true;
                Log.d("TAG", json.toString());
                data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject e = data.getJSONObject(i);
                    // table_name is matched ignoring case and picks the key versions_<table>_new;
                    // for example {"table_name":"Songs","version_no":"7"} saves "7" under
                    // versions_songs_new. Unknown names are skipped, and "feature" always saves
                    // "1" whatever its version_no.
                    if (e.getString("table_name").equalsIgnoreCase("artists"))
                        utils.saveData(context, "versions_artists_new", e.getString("version_no"));
                    else if (e.getString("table_name").equalsIgnoreCase("songs"))
                        utils.saveData(context, "versions_songs_new", e.getString("version_no"));
                    else if (e.getString("table_name").equalsIgnoreCase("languages"))
                        utils.saveData(context, "versions_languages_new", e.getString("version_no"));
                    else if (e.getString("table_name").equalsIgnoreCase("seasons"))
                        utils.saveData(context, "versions_seasons_new", e.getString("version_no"));
                    else if (e.getString("table_name").equalsIgnoreCase("gallery"))
                        utils.saveData(context, "versions_gallery_new", e.getString("version_no"));
                    else if (e.getString("table_name").equalsIgnoreCase("schedule"))
                        utils.saveData(context, "versions_schedule_new", e.getString("version_no"));
                    else if (e.getString("table_name").equalsIgnoreCase("feature"))
                        utils.saveData(context, "versions_feature_new", "1");
                }



            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // On false the server's "msg" field is shown; any error reading it is ignored.
            if (status) {
                new LoadSoundcloudKeys().execute();
            } else {
                try {
                    utils.Toast(context, json.getString("msg"));
                } catch (Exception e) {
                }
            }
        }
    }

    class LoadSoundcloudKeys extends AsyncTask<String, String, Boolean> {
        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONArray data = null;
        boolean res = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<NameValuePair> params_temp = new ArrayList<NameValuePair>();
            // Uses the fixed keys URL and ignores any execute arguments.
            json = jParser.makeHttpRequest(Constants.api_keys_url, "GET", params_temp);
            try {
                res = true;
                data = json.getJSONArray("data");
                Log.d("TAG", data.toString());
                // The whole data array is stored as JSON text under api_keys.
                utils.saveData(context, "api_keys", data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }


        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (status) {
                // Routing waits until the keys are saved.
                selectLanguage();
            } else {
                try {
                    utils.Toast(context, json.getString("msg"));
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();

    }
    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * Compares the language version just fetched with the one saved when languages were last
     * downloaded; for example new "3" and old "2" start LoadLanguages, while equal values route at
     * once.
     */
    private void selectLanguage() {
        String versions_languages_new = utils.loadData(context, "versions_languages_new");
        Log.d("ASS", "LANGUAGE VERSION = " + versions_languages_new);
        if (!versions_languages_new.equalsIgnoreCase(utils.loadData(context, "versions_languages_old")))
            new LoadLanguages().execute();
        else {
            // An empty lang_id means no language has been chosen yet; finish removes the splash
            // from the back stack either way.
            if (utils.loadData(context, "lang_id").equalsIgnoreCase("")) {
                startActivity(new Intent(getApplicationContext(), ActivityLanguage.class));
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), ActivityDashboard.class));
                finish();
            }
        }
    }


    /**
     * A callback for functionCallTags. Logs a message each time a specified function is called.
     */
    private static class CustomTagCallback implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            // The code for firing this custom tag.
            Log.i("CuteAnimals", "Custom function call tag :" + tagName + " is fired.");
        }
    }

    /**
     * A callback for functionCallMacros. "increment" returns the running call count,
     * "mod" returns key1 modulo key2; any other macro name is rejected.
     */
    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback {
        /**
         * Each registered macro name gets its own instance, so the "increment" count covers only
         * that instance and starts again from zero when callbacks are registered on a new
         * container.
         */
        private int numCalls;

        @Override
        public Object getValue(String customMacroName, Map<String, Object> parameters) {
            if ("increment".equals(customMacroName)) {
                numCalls++;
                return numCalls;
            }
            if ("mod".equals(customMacroName)) {
                // key1 must arrive as a Long and key2 as a numeric string; key1 17 with key2 "5"
                // returns 2. Other types throw ClassCastException, a non-numeric key2 throws
                // NumberFormatException and "0" throws ArithmeticException.
                long key1 = (Long) parameters.get("key1");
                long key2 = Integer.valueOf((String) parameters.get("key2"));
                return key1 % key2;
            }
            throw new IllegalArgumentException("Custom macro name: " + customMacroName
                    + " is not supported.");
        }
    }

    /**
     * Register the callback after the ContainerHolder is created.
     */
    private static class ContainerLoadedCallback implements
            ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            // Register the callbacks on each container as it becomes available.
            Container container = containerHolder.getContainer();
            // A refreshed container needs its callbacks registered again.
            registerCallbacksForContainer(container);
        }

        /**
         * Called both from the first onResult and from each later container refresh.
         */
        public static void registerCallbacksForContainer(Container container) {
            // Register two custom function call macros to the container.
            container.registerFunctionCallMacroCallback("increment", new CustomMacroCallback());
            container.registerFunctionCallMacroCallback("mod", new CustomMacroCallback());
            // Register a custom function call tag to the container.
            container.registerFunctionCallTagCallback("custom_tag", new CustomTagCallback());
        }
    }

    class LoadLanguages extends AsyncTask<String, Void, String> {

        JSONParser jParser = new JSONParser();
        JSONObject json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> params_temp = new ArrayList<NameValuePair>();
            json = jParser.makeHttpRequest(Constants.language_url, "GET", params_temp);

            // The full response text is handed to onPostExecute, which acts only when it is
            // non-empty.
            return json.toString();
        }


        @Override
        protected void onPostExecute(String status) {
            Log.d("ASS", "WOW 1 " + status);
            if (!status.equalsIgnoreCase("")) {
                // The list is saved first, then the new version is copied to the old key so the
                // next selectLanguage finds them equal and skips the download.
                utils.saveData(context, "languages", json.toString());
                utils.saveData(context, "versions_languages_old", utils.loadData(context, "versions_languages_new"));
                if (utils.loadData(context, "lang_id").equalsIgnoreCase("")) {
                    startActivity(new Intent(getApplicationContext(), ActivityLanguage.class));
                    finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), ActivityDashboard.class));
                    finish();
                }
            }
        }
    }

    /**
     * Logs the Base64 SHA-1 of each signing certificate of the package named below. Base64.DEFAULT
     * ends the text with a newline. Errors, such as the package not being installed, are only
     * logged.
     */
    private void printHashKey() {
        try {

            PackageInfo info = getPackageManager().getPackageInfo("com.sydenex.cokestudioafrica", PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                // A fresh digest per signature keeps each hash independent of the others.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("TAG",
                        "printHashKey() Hash Key: " +
                                new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        }
        catch (NoSuchAlgorithmException e) {
            Log.e("TAG", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("TAG", "printHashKey()", e);
        }
    }

}
