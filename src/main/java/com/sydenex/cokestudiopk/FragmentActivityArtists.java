/*
 * Shows artists for the saved language and season as swipeable tabs, and refreshes their cached
 * data from the server when a stored version differs. onCreate first localises the menu labels.
 * When online, it waits on a network check that reports back through a Handler, then compares the
 * "versions_artists_new" value with an "old" version kept per language and season. It then either
 * builds the tabs from cached data or starts a chain of five loaders, each posting one category
 * and saving four parallel string arrays. The last loader records the version and builds the
 * pager; a spinner menu leads to other screens.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sydenex.cokestudiopk.ArtistsFragments.Fragment_FA;
import com.sydenex.cokestudiopk.ArtistsFragments.Fragment_GDJ;
import com.sydenex.cokestudiopk.ArtistsFragments.Fragment_HB;
import com.sydenex.cokestudiopk.ArtistsFragments.Fragment_IA;
import com.sydenex.cokestudiopk.ArtistsFragments.Fragment_P;
import com.sydenex.cokestudiopk.support.Class_Dialog_Loading;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.JSONParser;
import com.sydenex.cokestudiopk.support.Utilities;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentActivityArtists extends AppCompatActivity {
    /**
     * Set to the running activity at the start of onCreate. The loaders and every Utilities call
     * read it, so it must be assigned before any of them run.
     */
    public static FragmentActivityArtists context;
    /**
     * Shown before the loader chain starts and dismissed by whichever loader fails or by the last
     * one. Since it is cancelable, Back only hides it; the running task keeps going.
     */
    ProgressDialog pDialog;
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    Utilities utils;
    /**
     * Read once in onCreate and used to build storage keys. With languageID "2" and selectedSeason
     * "3" the version key is "2_3_versions_artists_old" and an array key is "2_s3_fa_name".
     */
    String languageID,selectedSeason;
    /**
     * Menu labels indexed by spinner position and kept parallel to arr_icons. onCreate may swap in
     * a translated set, which has to happen before the spinner adapter is built below.
     */
    String [] arr_activities = {"Home","Songs","Playlist","Gallery","Schedule","Follow Us"};
    /**
     * One icon per menu position, in the same order as arr_activities, because getDropDownView
     * reads both arrays with one index.
     */
    int [] arr_icons = {R.drawable.menu_home,R.drawable.menu_songs,R.drawable.menu_playlist,R.drawable.menu_gallery,R.drawable.menu_schedule,R.drawable.menu_follow_us};
    Spinner sp_menu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_artists);
        context = this;
        utils = new Utilities(context);

        // Pushes an openScreen event to the Tag Manager data layer, with this class's simple name
        // as screenName.
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName",getClass().getSimpleName()));
        // Picks the labels by the stored lang_id; any value other than "2", "5", "4" or "3" keeps
        // the English defaults. Every set has six entries, so positions still match the icons and
        // the switch in onItemSelected.
        if (Utilities.loadData(context,"lang_id").equalsIgnoreCase("2")) {

            arr_activities = new String[] {
                    "Page d'accueil",
                    "Chansons",
                    "Playlist",
                    "Galerie Musique",
                    "Horaire",
                    "Retrouvez-nous"
            };
        }
        else if (Utilities.loadData(context,"lang_id").equalsIgnoreCase("5")) {

            // Escaped label set for lang_id "5", in the same six-item order.
            arr_activities = new String[] {
                    "\u12e8\u134a\u1275 \u1308\u1345",
                    "\u12d8\u1348\u1296\u127d ",
                    "\u12e8\u12d8\u1348\u1296\u127d \u12dd\u122d\u12dd\u122d",
                    "\u12e8\u1219\u12da\u1243 \u1235\u1265\u1235\u1266\u127d ",
                    "\u1245\u12f0\u121d \u1270\u12a8\u1270\u120d",
                    "\u12ed\u12a8\u1273\u1270\u1209\u1295",
            };
        }
        else if (Utilities.loadData(context,"lang_id").equalsIgnoreCase("4")) {

            // Set for lang_id "4"; it has six entries like the others.
            arr_activities = new String[] {
                    "Home",
                    "Nyimbo",
                    "Playlist",
                    "Gallery",
                    "Ratiba",
                    "Tu-Follow",
            };
        }

        else if (Utilities.loadData(context,"lang_id").equalsIgnoreCase("3")) {

            // Set for lang_id "3", the last case checked; after this the labels are fixed for this
            // screen.
            arr_activities = new String[] {
                    "Início",
                    "Músicas",
                    "Lista de Reprodução",
                    "Galeria",
                    "Programação",
                    "Segue-nos"
            };
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        pDialog = Class_Dialog_Loading.create(context);
        pDialog.setCancelable(true);
        // Captured after the labels are chosen; the version key below and every loader's save keys
        // are built from these two values.
        languageID = Utilities.loadData(context, "lang_id");
        selectedSeason = Utilities.loadData(context, "season_select");


        // The version comparison runs only after the network check answers. Offline, the else
        // branch decides from cached data alone.
        if (utils.isConnectingToInternet()) {
            Handler.Callback callback = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // A what value of 1 is the only result treated as a working connection; any
                    // other value falls to the timeout branch.
                    if (msg.what == 1) {
                        String newVersion = Utilities.loadData(context, "versions_artists_new");
                        // The old version is stored per language and season, so changing either
                        // one triggers a new download even when the new version is unchanged. The
                        // comparison ignores case.
                        String oldVersion = Utilities.loadData(context, languageID + "_" + selectedSeason + "_versions_artists_old");
                        if (!newVersion.equalsIgnoreCase(oldVersion)) {
                            // Point to Update Data
                            pDialog.show();
                            // Only the first loader is started here. Each loader's onPostExecute
                            // starts the next, so the five requests run one after another, never
                            // in parallel.
                            new LoadFA().execute();
                        } else {
                            // Point to Display Data
                            try {
                                // The versions match, so the tabs are built from the arrays
                                // already saved for this language and season.
                                setupViewPager(viewPager);
                                tabLayout.setupWithViewPager(viewPager);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Dismissed here in case the dialog is showing; the toast reports that the
                        // check timed out.
                        pDialog.dismiss();
                        Utilities.Toast(context, getResources().getString(R.string.msg_timeout));
                    }
                    // Returning false lets the Handler also run its own handleMessage, which does
                    // nothing for a Handler built only from a callback.
                    return false;
                }
            };
            // Passes the callback Handler and 10000 to the network check. The answer arrives later
            // on that Handler, so the code after this line does not wait for it.
            Utilities.isNetworkAvailable(new Handler(callback), 10000);

        } else {
            // Only LoadP writes a non-empty old version, after all five categories are saved. So a
            // value here marks complete cached data; without one there is nothing to show and a
            // no-internet toast appears.
            if (!Utilities.loadData(context, languageID + "_" + selectedSeason + "_versions_artists_old").equalsIgnoreCase("")) {
                try {
                    setupViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                } catch (Exception e) {
                }
            } else {
                Utilities.Toast(context, getResources().getString(R.string.msg_internet));
            }
        }

        //back button
        Button btn_back = (Button) findViewById(R.id.btn_back);
        // Back simply finishes this screen; any running loader is not stopped by it.
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
        MyAdapter adapter = new MyAdapter(FragmentActivityArtists.this, R.layout.spinner_menu, arr_activities, arr_icons);
        // The localised arr_activities must already be in place here, because the adapter and
        // getDropDownView both read it.
        spinner1.setAdapter(adapter);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // If the spinner reports its initial selection, position 0, no case matches.
                // Building the menu therefore does not navigate away.
                switch (pos) {
                    case 1:
                        // Positions 1 to 4 finish this screen before opening the target, so it is
                        // not left on the back stack.
                        finish();
                        startActivity(new Intent(getApplicationContext(), ActivitySongs.class));
                        break;
                    case 2:
                        finish();
                        startActivity(new Intent(context, FragmentActivity_BM.class));
                        break;
                    case 3:
                        finish();
                        startActivity(new Intent(context, ActivityGallery.class));
                        break;
                    case 4:
                        finish();
                        startActivity(new Intent(context, FragmentActivity_Schedule.class));
                        break;
                    case 5:
                        // Follow Us opens on top without finishing, so Back returns to this
                        // screen.
                        Intent intent_follow_us = new Intent(context,ActivityFollowUs.class);
                        startActivity(intent_follow_us);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Builds one tab per category in a fixed order: FA, IA, HB, GDJ, P. This is the same order the
     * loaders fetch them. The English branch checks the "language" key, while the others check
     * lang_id; if none matches, the adapter stays empty and no tabs appear.
     */
    private void setupViewPager(ViewPager viewPager) {
        try {
            // Fresh fragment instances and titles are created on each call, so the pager always
            // gets a complete set of five pages when a branch matches.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            if (utils.loadData(FragmentActivityArtists.this,"language").equalsIgnoreCase("English")){
                adapter.addFragment(new Fragment_FA(), "Featured Artists");
                adapter.addFragment(new Fragment_IA(), "International Artist");
                adapter.addFragment(new Fragment_HB(), "House Band");
                adapter.addFragment(new Fragment_GDJ(), "Guest DJ");
                adapter.addFragment(new Fragment_P(), "Producer");
            }
            else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
                adapter.addFragment(new Fragment_FA(), "Des artistes représentés");
                adapter.addFragment(new Fragment_IA(), "Artiste international");
                adapter.addFragment(new Fragment_HB(), "House band");
                adapter.addFragment(new Fragment_GDJ(), "DJ spécial invité");
                adapter.addFragment(new Fragment_P(), "Producteur de musique");
            }
            else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
                // Escaped titles for lang_id "5", in the same five-tab order as the other
                // branches.
                adapter.addFragment(new Fragment_FA(), "\u12cb\u1293 \u12d8\u134b\u129e\u127d ");
                adapter.addFragment(new Fragment_IA(), "\u12d3\u1208\u121d \u12a0\u1240\u134b\u12ca \u12d8\u134b\u129e\u127d ");
                adapter.addFragment(new Fragment_HB(), "\u12e8\u1218\u12f5\u1228\u12ad \u1263\u1295\u12f5 ");
                adapter.addFragment(new Fragment_GDJ(), "\u1270\u130b\u1263\u12e5 \u12f2\u1304 ");
                adapter.addFragment(new Fragment_P(), "\u12a0\u12d8\u130b\u1305 ");
            }
            else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
                adapter.addFragment(new Fragment_FA(), "Wasanii walioshirikishwa");
                adapter.addFragment(new Fragment_IA(), "Wasanii wa nje");
                adapter.addFragment(new Fragment_HB(), "Bendi ya Nyumbani");
                adapter.addFragment(new Fragment_GDJ(), "Guest DJ");
                adapter.addFragment(new Fragment_P(), "Mtayarishaji");
            }
            else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
                adapter.addFragment(new Fragment_FA(), "Artistas convidados");
                adapter.addFragment(new Fragment_IA(), "Artista Internacional");
                adapter.addFragment(new Fragment_HB(), "Banda da casa");
                adapter.addFragment(new Fragment_GDJ(), "DJ Convidado");
                adapter.addFragment(new Fragment_P(), "Produtor");
            }
            // Callers set the adapter first and only then call tabLayout.setupWithViewPager, so
            // the tabs can read their titles from getPageTitle.
            viewPager.setAdapter(adapter);

        }catch (Exception e){

        }
    }

    /**
     * Keeps pages and titles in two lists that addFragment grows together, so one position indexes
     * both. After setupViewPager fills it, getCount returns 5.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // position must be below getCount; an out-of-range value throws from the list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Call only before the adapter is attached; nothing here tells an attached pager that the
         * list has grown.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come back in the order they were added, so tab labels line up with the
            // fragments at the same position.
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * Spinner adapter that draws drop-down rows from the outer arr_activities and arr_icons and a
     * single collapsed header view.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context ctx, int txtViewResourceId, String[] objects, int[] icons) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_menu, prnt, false);

            TextView title_menu = (TextView) mySpinner.findViewById(R.id.title_menu);
            title_menu.setText(arr_activities[position]);

            ImageView iv_menu_icon = (ImageView) mySpinner.findViewById(R.id.iv_menu_icon);
            iv_menu_icon.setImageResource(arr_icons[position]);

            ImageView iv_arrow = (ImageView) mySpinner.findViewById(R.id.iv_arrow);

            // The first entry is the current screen and stays hidden in the drop-down
            if (position == 0) {
                // Hiding the three views blanks row 0 but keeps it in the list. The other rows
                // therefore keep positions 1 to 5, matching the switch in onItemSelected.
                title_menu.setVisibility(View.GONE);
                iv_menu_icon.setVisibility(View.GONE);
                iv_arrow.setVisibility(View.GONE);
            }

            return mySpinner;
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            // Ignores which item is selected; the collapsed spinner shows the same header built by
            // getCustomView.
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Sets a header title only for lang_id "2", "5" and "3"; for any other value the layout's
         * own text stays. No icon is set, and the arrow is hidden.
         */
        public View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_menu, prnt, false);

            TextView title_menu = (TextView) mySpinner.findViewById(R.id.title_menu);
            if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
                title_menu.setText("Page d'accueil");
            } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
                title_menu.setText("\u12e8\u134a\u1275 \u1308\u1345");
            } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
                title_menu.setText("Início");
            }

            ImageView iv_arrow = (ImageView) mySpinner.findViewById(R.id.iv_arrow);
            iv_arrow.setVisibility(View.GONE);

            return mySpinner;
        }
    }

// fa
class LoadFA extends AsyncTask<String, String, Boolean> {
    /**
     * Kept as a field so onPostExecute can read the server's "msg" after a failed parse.
     */
    JSONObject json;
    JSONParser jParser = new JSONParser();
    JSONArray data = null;
    /**
     * Stays false unless every entry parsed and all four arrays were saved. It becomes the result
     * handed to onPostExecute.
     */
    boolean res = false;
    /**
     * name, thumbnail, full_image and description are parallel: index i holds the fields of
     * element i of the data array.
     */
    String[] name;
    String[] thumbnail;
    String[] full_image;
    String[] description;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs off the main thread and fetches the first category, cat "fa". It returns whether the
     * response was fully parsed and stored.
     */
    @Override
    protected Boolean doInBackground(String... args) {
        // The request parameters are read fresh from storage here. The save keys below use the
        // languageID and selectedSeason fields captured in onCreate.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Log.d("URL", "artists : " + Constants.artists_url);
        Log.d("URL", "params  : " + Utilities.loadData(context, "lang_id") + ", " + Utilities.loadData(context, "season_select"));
        params.add(new BasicNameValuePair("lang_id", Utilities.loadData(context, "lang_id")));
        params.add(new BasicNameValuePair("season", Utilities.loadData(context, "season_select")));
        params.add(new BasicNameValuePair("cat", "fa"));
        // Sends a POST with lang_id, season and cat; the parsed reply is held in json.
        json = jParser.makeHttpRequest(Constants.artists_url, "POST", params);
        Utilities.Log(json.toString());
        try {
            // getJSONArray throws if "data" is missing or is not an array. That skips all saving
            // and leaves res false.
            data = json.getJSONArray("data");
            Log.d("TAG", data.toString());
            // For example, a data array of 3 objects gives four arrays of length 3. An empty array
            // gives four empty arrays, which are still saved and count as success.
            name = new String[data.length()];
            thumbnail = new String[data.length()];
            full_image = new String[data.length()];
            description = new String[data.length()];
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                // getString throws if an entry lacks any of the four keys. That aborts before the
                // saves, so nothing from this response is stored.
                name[i] = c.getString("name");
                thumbnail[i] = c.getString("thumbnail");
                full_image[i] = c.getString("full_image");
                description[i] = c.getString("description");
            }
            // Keys follow languageID + "_s" + season + "_fa_" + field; with "2" and "3" the
            // thumbnails go to "2_s3_fa_thumb".
            utils.saveArray(context, name, languageID+ "_s" + selectedSeason + "_fa_name");
            utils.saveArray(context, thumbnail, languageID+ "_s" + selectedSeason + "_fa_thumb");
            utils.saveArray(context, full_image, languageID+ "_s" + selectedSeason + "_fa_full_img");
            utils.saveArray(context, description, languageID+ "_s" + selectedSeason + "_fa_desc");
            res = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        // On success the next loader starts from the main thread. The dialog stays up across the
        // whole chain.
        if (b) {
            Log.d("TAG", "LoadIA");
            new LoadIA().execute();
        } else {
            try {
                // A failure stops the chain here, before LoadP can record the version, so the next
                // visit sees differing versions and fetches all five again. If the reply has no
                // "msg", the exception is caught and only the dialog closes.
                pDialog.dismiss();
                Utilities.Toast(context, json.getString("msg"));
            } catch (Exception e) {

            }
        }
    }
}

    /**
     * Second loader. It runs the same steps as LoadFA with cat "ia", saves under keys ending
     * "_ia_" plus the field, and on success starts LoadHB.
     */
    class LoadIA extends AsyncTask<String, String, Boolean> {
        JSONObject json;
        JSONParser jParser = new JSONParser();
        JSONArray data = null;
        boolean res = false;
        String[] name;
        String[] thumbnail;
        String[] full_image;
        String[] description;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("lang_id", Utilities.loadData(context, "lang_id")));
            params.add(new BasicNameValuePair("season", Utilities.loadData(context, "season_select")));
            // The category code is the only request parameter that differs from the other loaders.
            params.add(new BasicNameValuePair("cat", "ia"));
            json = jParser.makeHttpRequest(Constants.artists_url, "POST", params);
            Utilities.Log(json.toString());
            try {
                data = json.getJSONArray("data");
                Log.d("TAG", data.toString());
                name = new String[data.length()];
                thumbnail = new String[data.length()];
                full_image = new String[data.length()];
                description = new String[data.length()];
                // Each entry must carry all four string fields, or the whole category is skipped
                // as described for LoadFA.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    name[i] = c.getString("name");
                    thumbnail[i] = c.getString("thumbnail");
                    full_image[i] = c.getString("full_image");
                    description[i] = c.getString("description");
                }
                // Example key with languageID "2" and season "3": "2_s3_ia_name".
                utils.saveArray(context, name, languageID+ "_s" + selectedSeason + "_ia_name");
                utils.saveArray(context, thumbnail, languageID+ "_s" + selectedSeason + "_ia_thumb");
                utils.saveArray(context, full_image, languageID+ "_s" + selectedSeason + "_ia_full_img");
                utils.saveArray(context, description, languageID+ "_s" + selectedSeason + "_ia_desc");
                res = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if (b) {
                Log.d("TAG", "LoadHB");
                // Continues the chain to the third category.
                new LoadHB().execute();
            } else {
                try {
                    // Failure ends the chain without touching the stored version, so the next
                    // visit retries from the first loader.
                    pDialog.dismiss();
                    Utilities.Toast(context, json.getString("msg"));
                } catch (Exception e) {

                }
            }
        }
    }
    /**
     * Third loader. It posts cat "hb", saves under "_hb_" keys and on success starts LoadGDJ.
     */
    class LoadHB extends AsyncTask<String, String, Boolean> {
        JSONObject json;
        JSONParser jParser = new JSONParser();
        JSONArray data = null;
        boolean res = false;
        String[] name;
        String[] thumbnail;
        String[] full_image;
        String[] description;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("lang_id", Utilities.loadData(context, "lang_id")));
            params.add(new BasicNameValuePair("season", Utilities.loadData(context, "season_select")));
            // Only the category code differs from the previous loaders; lang_id and season come
            // from storage as before.
            params.add(new BasicNameValuePair("cat", "hb"));
            json = jParser.makeHttpRequest(Constants.artists_url, "POST", params);
            Utilities.Log(json.toString());
            try {
                data = json.getJSONArray("data");
                Log.d("TAG", data.toString());
                name = new String[data.length()];
                thumbnail = new String[data.length()];
                full_image = new String[data.length()];
                description = new String[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    name[i] = c.getString("name");
                    thumbnail[i] = c.getString("thumbnail");
                    full_image[i] = c.getString("full_image");
                    description[i] = c.getString("description");
                }
                // Keys such as "2_s3_hb_full_img" keep this category apart from the others for the
                // same language and season.
                utils.saveArray(context, name, languageID+ "_s" + selectedSeason + "_hb_name");
                utils.saveArray(context, thumbnail, languageID+ "_s" + selectedSeason + "_hb_thumb");
                utils.saveArray(context, full_image, languageID+ "_s" + selectedSeason + "_hb_full_img");
                utils.saveArray(context, description, languageID+ "_s" + selectedSeason + "_hb_desc");
                res = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if (b) {
                Log.d("TAG", "LoadGDJ");
                // Continues the chain to the fourth category.
                new LoadGDJ().execute();
            } else {
                try {
                    // Same failure handling as the earlier loaders: close the dialog and show the
                    // server message if present.
                    pDialog.dismiss();
                    Utilities.Toast(context, json.getString("msg"));
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Fourth loader. It posts cat "gdj", saves under "_gdj_" keys and on success starts LoadP.
     */
    class LoadGDJ extends AsyncTask<String, String, Boolean> {

        JSONObject json;
        JSONParser jParser = new JSONParser();
        JSONArray data = null;
        boolean res = false;
        String[] name;
        String[] thumbnail;
        String[] full_image;
        String[] description;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("lang_id", Utilities.loadData(context, "lang_id")));
            params.add(new BasicNameValuePair("season", Utilities.loadData(context, "season_select")));
            // Only the category code differs from the earlier loaders.
            params.add(new BasicNameValuePair("cat", "gdj"));
            json = jParser.makeHttpRequest(Constants.artists_url, "POST", params);
            Utilities.Log(json.toString());
            try {
                data = json.getJSONArray("data");
                Log.d("TAG", data.toString());
                name = new String[data.length()];
                thumbnail = new String[data.length()];
                full_image = new String[data.length()];
                description = new String[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    name[i] = c.getString("name");
                    thumbnail[i] = c.getString("thumbnail");
                    full_image[i] = c.getString("full_image");
                    description[i] = c.getString("description");
                }
                // Keys follow the same pattern, for example "2_s3_gdj_desc" for descriptions.
                utils.saveArray(context, name, languageID+ "_s" + selectedSeason + "_gdj_name");
                utils.saveArray(context, thumbnail, languageID+ "_s" + selectedSeason + "_gdj_thumb");
                utils.saveArray(context, full_image, languageID+ "_s" + selectedSeason + "_gdj_full_img");
                utils.saveArray(context, description, languageID+ "_s" + selectedSeason + "_gdj_desc");
                res = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if (b) {
                Log.d("TAG", "LoadP");
                // Hands off to the last loader, which finishes the refresh.
                new LoadP().execute();
            } else {
                try {
                    // Failure here also leaves the version unchanged, so the next visit fetches
                    // all five categories again.
                    pDialog.dismiss();
                    Utilities.Toast(context, json.getString("msg"));
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Last loader. It posts cat "p" and saves under "_p_" keys; its success path is the only place
     * the per-language-season version is recorded.
     */
    class LoadP extends AsyncTask<String, String, Boolean> {

        JSONObject json;
        JSONParser jParser = new JSONParser();
        JSONArray data = null;
        boolean res = false;
        String[] name;
        String[] thumbnail;
        String[] full_image;
        String[] description;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("lang_id", Utilities.loadData(context, "lang_id")));
            params.add(new BasicNameValuePair("season", Utilities.loadData(context, "season_select")));
            // Same request shape as the other loaders, with category "p".
            params.add(new BasicNameValuePair("cat", "p"));
            json = jParser.makeHttpRequest(Constants.artists_url, "POST", params);
            Utilities.Log(json.toString());
            try {
                data = json.getJSONArray("data");
                Log.d("TAG", data.toString());
                name = new String[data.length()];
                thumbnail = new String[data.length()];
                full_image = new String[data.length()];
                description = new String[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    name[i] = c.getString("name");
                    thumbnail[i] = c.getString("thumbnail");
                    full_image[i] = c.getString("full_image");
                    description[i] = c.getString("description");
                }
                // Example key: "2_s3_p_name" for languageID "2" and season "3".
                utils.saveArray(context, name, languageID+ "_s" + selectedSeason + "_p_name");
                utils.saveArray(context, thumbnail, languageID+ "_s" + selectedSeason + "_p_thumb");
                utils.saveArray(context, full_image, languageID+ "_s" + selectedSeason + "_p_full_img");
                utils.saveArray(context, description, languageID+ "_s" + selectedSeason + "_p_desc");
                res = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if (b) {
                // Copies the new version into the per-language-season old key only after all five
                // categories succeeded. The next onCreate then finds matching versions and shows
                // the cached tabs without fetching.
                Utilities.saveData(FragmentActivityArtists.this,languageID + "_" + selectedSeason + "_versions_artists_old",Utilities.loadData(FragmentActivityArtists.this, "versions_artists_new"));
                pDialog.dismiss();
                try {
                    // Builds the tabs from the arrays just saved, the same way as the cached path
                    // in onCreate.
                    setupViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                } catch (Exception e) {
                }

            } else {
                try {
                    // Failing on the last category still leaves the old version unchanged, so the
                    // whole chain runs again on the next visit.
                    pDialog.dismiss();
                    Utilities.Toast(context, json.getString("msg"));
                } catch (Exception e) {

                }
            }
        }
    }

}
