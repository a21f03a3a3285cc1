/*
 * Runs the schedule screen. On start it checks connectivity and compares the server schedule
 * version with the version saved for the current language and season. It then either reuses cached
 * data or downloads the country list and then the TV schedule, in that order, before building the
 * pager. Downloaded rows are stored through Utilities under keys that start with the language id
 * and season. Every country choice, whether from the spinner or one of six labels, writes the
 * static ScheduleCountryName and then rebuilds the pager. One loading dialog is shared by onCreate
 * and the background tasks, which show and dismiss it.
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

import com.sydenex.cokestudiopk.adaptors.ScheduleSpinner;
import com.sydenex.cokestudiopk.support.Class_Dialog_Loading;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.JSONParser;
import com.sydenex.cokestudiopk.support.Utilities;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's fields hold the language and season read at start, the shared loading dialog, the
 * two spinners and the pager that the handler, the listeners and the inner tasks all work on.
 */
public class FragmentActivity_Schedule extends AppCompatActivity{

    /**
     * Static reference to the running instance, assigned in onCreate. The Utilities calls,
     * adapters and tasks use it as their Context. Field initialisers such as the one for utils run
     * before onCreate assigns it, and onCreate builds utils again once this field points at this
     * instance.
     */
    public static FragmentActivity_Schedule context;
    /**
     * Country currently chosen for the schedule. It starts empty and is overwritten from the first
     * cached or downloaded country name, from a spinner pick, or from a tapped country label.
     */
    public static String ScheduleCountryName = "";
    /**
     * Read once in onCreate. Together with selectedSeason it forms the "<lang>_<season>_" prefix
     * of every cached schedule key and of the saved version key.
     */
    String languageID;
    String selectedSeason;
    Utilities utils = new Utilities(context);
    ProgressDialog pDialog = null;
    Spinner sp_menu = null;
    /**
     * Navigation labels, kept in step with arr_icons. Both arrays are indexed by the same
     * position, so they must stay the same length, six here. Position 0 is never acted on by the
     * menu listener.
     */
    String[] arr_activities = {"Home", "Songs", "Playlist", "Artists", "Gallery", "Follow Us"};
    /**
     * Icon for each label in arr_activities, matched by index.
     */
    int[] arr_icons = {R.drawable.menu_home, R.drawable.menu_songs, R.drawable.menu_playlist, R.drawable.menu_artists, R.drawable.menu_gallery, R.drawable.menu_follow_us};
    /**
     * Assigned at the end of onCreate. The network handler and onPostExecute both run later on the
     * main thread, so by then they see it set.
     */
    Spinner spin;
    private ViewPager viewPager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_schedule);
        context = FragmentActivity_Schedule.this;

        // This block always runs. It pushes an openScreen event to the Tag Manager data layer,
        // carrying this class's simple name as the screen name.
        if (true) {
            TagManager tagManager = TagManager.getInstance(this);
            DataLayer dataLayer = tagManager.getDataLayer();

            dataLayer.pushEvent("openScreen", DataLayer.mapOf(
                    "screenName", getClass().getSimpleName()));
        }

        // Swaps in translated labels based on the stored language id. Ids 2, 5, 4 and 3 each have
        // their own six labels. Any other value, including an empty one, keeps the English
        // defaults.
        if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
            arr_activities = new String[]{"Page d'accueil", "Chansons", "Playlist", "Artistes", "Galerie Musique", "Retrouvez-nous"};
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
            arr_activities = new String[]{"\u12e8\u134a\u1275 \u1308\u1345", "\u12d8\u1348\u1296\u127d ", "\u12e8\u12d8\u1348\u1296\u127d \u12dd\u122d\u12dd\u122d", "\u12d8\u134b\u129e\u127d  ", "\u12e8\u1219\u12da\u1243 \u1235\u1265\u1235\u1266\u127d ", "\u12ed\u12a8\u1273\u1270\u1209\u1295"};
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
            arr_activities = new String[]{"Home", "Nyimbo", "Playlist", "Wasanii", "Gallery", "Tu-Follow"};
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
            arr_activities = new String[]{"Início", "Músicas", "Lista de Reprodução", "Artistas", "Galeria", "Segue-nos"};
        }


        // These two values come from stored data and are fixed for the life of this activity. A
        // change to either takes effect only the next time onCreate runs.
        languageID = Utilities.loadData(context, "lang_id");
        selectedSeason = Utilities.loadData(context, "season_select");

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The dialog is shown before any network check and can be cancelled. Each branch below
        // either dismisses it or passes it on to a task, which dismisses it later.
        pDialog = Class_Dialog_Loading.create(context);
        pDialog.show();
        pDialog.setCancelable(true);


        // This instance is built after context points at this activity, and it replaces the one
        // created during field initialisation.
        utils = new Utilities(context);
        if (utils.isConnectingToInternet()) {
            // Receives the result of the availability check. A what of 1 means the network is
            // reachable. Any other what is treated as a timeout. The handler is created on the
            // main thread, so handleMessage may touch views.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case 1:
                            // cached schedule is up to date
                            if (Utilities.loadData(context, "versions_schedule_new").equalsIgnoreCase(
                                    Utilities.loadData(context, languageID + "_" + selectedSeason + "_versions_schedule_old")
                            )
                                ) {
                                // The version matched, so the first cached country becomes the
                                // default. For example, with versions_schedule_new at 8 and a
                                // stored "2_3_versions_schedule_old" of 8, this branch runs. With
                                // a stored 7, the else branch downloads everything again.
                                ScheduleCountryName = utils.loadArray(context, "key_country_name")[0];
                                // The adapter gets null as its second argument and the cached
                                // country names as its items.
                                ScheduleSpinner adapter = new ScheduleSpinner(FragmentActivity_Schedule.this, null, utils.loadArray(context, "key_country_name"));
                                spin.setAdapter(adapter);
                                // Each pick rebuilds the pager. The spinner may also report its
                                // initial selection after setAdapter, which triggers one more
                                // rebuild.
                                spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The names are loaded from storage again on each pick,
                                        // and position indexes that stored array.
                                        ScheduleCountryName = utils.loadArray(context, "key_country_name")[position];
                                        setupViewPager(viewPager);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                                // The cached path ends here. The dialog is dismissed and the pager
                                // is built with the first country as the default.
                                pDialog.dismiss();
                                setupViewPager(viewPager);

                            } else {
                                // Starts the download chain. loadCountries starts LoadTVSchedule
                                // on success, and LoadTVSchedule saves the new version.
                                new loadCountries().execute();
                            }
                            break;
                        // Covers a timeout or any other message code. Any exception thrown while
                        // dismissing or showing the toast is swallowed.
                        default:
                            try {
                                pDialog.dismiss();
                                Utilities.Toast(context, getResources().getString(R.string.msg_timeout));
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                }
            };
            // Passes the handler and the value 10000 to the availability check, which replies by
            // sending a message to the handler.
            Utilities.isNetworkAvailable(handler, 10000);
        } else {
            // Offline path. Cached data is used only if a version was ever saved for this language
            // and season. An empty stored version means nothing has been cached, so the internet
            // message is shown instead. This path sets no spinner adapter and leaves
            // ScheduleCountryName as it was.
            pDialog.dismiss();
            if (!Utilities.loadData(context, languageID + "_" + selectedSeason + "_versions_schedule_old").equalsIgnoreCase("")) {
                pDialog.dismiss();
                setupViewPager(viewPager);
            } else {
                Utilities.Toast(context, getResources().getString(R.string.msg_internet));
            }
        }

        /*
         * Country select button click event
         */
        findViewById(R.id.btn_country).setOnClickListener(new View.OnClickListener() {
            // Toggles the country menu. INVISIBLE becomes VISIBLE. Any other state, including
            // GONE, becomes INVISIBLE.
            public void onClick(View v) {
                if (findViewById(R.id.custom_menu).getVisibility() == View.INVISIBLE) {
                    findViewById(R.id.custom_menu).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.custom_menu).setVisibility(View.INVISIBLE);
                }
            }
        });
        // The tapped label's own text becomes the country name and is copied to the country
        // button. The menu is then hidden and the pager rebuilt. The five handlers below do the
        // same for their labels.
        findViewById(R.id.txt_country_1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView countryLabel = (TextView) v;
                ScheduleCountryName = countryLabel.getText().toString();
                ((Button) findViewById(R.id.btn_country)).setText(countryLabel.getText());
                findViewById(R.id.custom_menu).setVisibility(View.INVISIBLE);
                setupViewPager(viewPager);

            }
        });
        findViewById(R.id.txt_country_2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView countryLabel = (TextView) v;
                ScheduleCountryName = countryLabel.getText().toString();
                ((Button) findViewById(R.id.btn_country)).setText(countryLabel.getText());
                findViewById(R.id.custom_menu).setVisibility(View.INVISIBLE);
                setupViewPager(viewPager);
            }
        });
        findViewById(R.id.txt_country_3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView countryLabel = (TextView) v;
                ScheduleCountryName = countryLabel.getText().toString();
                ((Button) findViewById(R.id.btn_country)).setText(countryLabel.getText());
                findViewById(R.id.custom_menu).setVisibility(View.INVISIBLE);
                setupViewPager(viewPager);
            }
        });
        findViewById(R.id.txt_country_4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView countryLabel = (TextView) v;
                ScheduleCountryName = countryLabel.getText().toString();
                ((Button) findViewById(R.id.btn_country)).setText(countryLabel.getText());
                findViewById(R.id.custom_menu).setVisibility(View.INVISIBLE);
                setupViewPager(viewPager);
            }
        });
        findViewById(R.id.txt_country_5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView countryLabel = (TextView) v;
                ScheduleCountryName = countryLabel.getText().toString();
                ((Button) findViewById(R.id.btn_country)).setText(countryLabel.getText());
                findViewById(R.id.custom_menu).setVisibility(View.INVISIBLE);
                setupViewPager(viewPager);
            }
        });
        findViewById(R.id.txt_country_6).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView countryLabel = (TextView) v;
                ScheduleCountryName = countryLabel.getText().toString();
                ((Button) findViewById(R.id.btn_country)).setText(countryLabel.getText());
                findViewById(R.id.custom_menu).setVisibility(View.INVISIBLE);
                setupViewPager(viewPager);
            }
        });

        /*
        Menu spinner
         */

        sp_menu = (Spinner) findViewById(R.id.spinner1);
        // The icons argument is passed in, but MyAdapter reads its rows from arr_activities and
        // arr_icons directly.
        sp_menu.setAdapter(new MyAdapter(context, R.layout.spinner_menu, arr_activities, arr_icons));
        sp_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 falls through the switch and does nothing. Each other position finishes
            // this activity and then starts its target. finish only schedules the close, so
            // startActivity still runs. Failures are swallowed.
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                switch (position) {
                    case 1:
                        try {
                            finish();
                            startActivity(new Intent(FragmentActivity_Schedule.this, ActivitySongs.class));
                        } catch (Exception e) {
                        }
                        break;
                    case 2:
                        try {
                            finish();
                            startActivity(new Intent(FragmentActivity_Schedule.this, FragmentActivity_BM.class));
                        } catch (Exception e) {
                        }
                        break;
                    case 3:
                        try {
                            finish();
                            startActivity(new Intent(FragmentActivity_Schedule.this, FragmentActivityArtists.class));
                        } catch (Exception e) {
                        }
                        break;
                    case 4:
                        try {
                            finish();
                            startActivity(new Intent(context, ActivityGallery.class));
                        } catch (Exception e) {
                        }
                        break;
                    case 5:
                        try {
                            finish();
                            startActivity(new Intent(FragmentActivity_Schedule.this, ActivityFollowUs.class));
                        } catch (Exception e) {
                        }
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        /**
         * Button Back Listener
         */
        Button btn_back = (Button) findViewById(R.id.btn_back);
        // Back closes this screen without starting another activity.
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        spin = (Spinner) findViewById(R.id.spCountry);
    }

    /**
     * Spinner adapter for the navigation menu. The collapsed view always shows one fixed title row
     * with no arrow. Dropdown rows show each label with its icon, and the first row is left blank.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context ctx, int txtViewResourceId, String[] objects, int[] icons) {
            // The icons array is not stored. Rows take their icons from the activity's arr_icons.
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            // A new row view is inflated for every call, and the recycled view is not reused.
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_menu, prnt, false);
            // Any exception while filling the row, such as a position past the end of either
            // array, is swallowed. The row is then returned with whatever content it had.
            try {
                TextView main_text = (TextView) mySpinner.findViewById(R.id.title_menu);
                main_text.setText(arr_activities[position]);

                ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.iv_menu_icon);
                left_icon.setImageResource(arr_icons[position]);

                ImageView arrow_down_up = (ImageView) mySpinner.findViewById(R.id.iv_arrow);

                // The first entry shows as an empty row, with its text, icon and arrow all gone.
                if (position == 0) {
                    main_text.setVisibility(View.GONE);
                    left_icon.setVisibility(View.GONE);
                    arrow_down_up.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
            }
            return mySpinner;
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Serves as the collapsed spinner view for every position. Language ids 2, 5 and 3 set the
         * title to the first label for that language. Id 4 and any other value keep the layout's
         * own text.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_menu, parent, false);
            if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
                ((TextView) mySpinner.findViewById(R.id.title_menu)).setText("Page d'accueil");
            } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
                ((TextView) mySpinner.findViewById(R.id.title_menu)).setText("\u12e8\u134a\u1275 \u1308\u1345");
            } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
                ((TextView) mySpinner.findViewById(R.id.title_menu)).setText("Início");
            }
            ((ImageView) mySpinner.findViewById(R.id.iv_arrow)).setVisibility(View.GONE);
            return mySpinner;
        }

    }

    /**
     * Adding spinner data
     */
    class loadCountries extends AsyncTask<String, String, Boolean> {
        // Creating JSON Parser object
        JSONParser jParser = new JSONParser();
        /**
         * Response of the countries request. onPostExecute reads it again to show its msg on
         * failure.
         */
        JSONObject json;
        JSONArray data = null;
        String[] country_name;
        boolean res = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog may already be showing from onCreate. Showing it again keeps it up while
            // the country list downloads.
            pDialog.show();
        }

        protected Boolean doInBackground(String... params) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();

            Log.d("URL", "countries : " + Constants.url_countries);
            // A GET request with no parameters. The parsed response is logged straight away.
            json = jParser.makeHttpRequest(Constants.url_countries, "GET",
                    pairs);
            Utilities.Log(json.toString());


            try {
                // Getting JSON Array
                data = json.getJSONArray("data");
                // Sized to the number of rows in the response's data array.
                country_name = new String[data.length()];

                for (int i = 0; i < data.length(); i++) {

                    JSONObject c = data.getJSONObject(i);

                    // Takes each row's name field. A row without one throws JSONException, which
                    // is caught below, so nothing is saved and res stays false.
                    country_name[i] = c.getString("name");

                }
                // An empty list is neither saved nor reported as success: the spinner's default
                // selection is its first name.
                if (country_name.length > 0) {
                    utils.saveArray(context, country_name, "key_country_name");
                    res = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if (res) {
                // The first saved name becomes the default country. The listener below indexes
                // this task's own country_name array, which holds the same names that were just
                // saved.
                ScheduleCountryName = utils.loadArray(context, "key_country_name")[0];
                ScheduleSpinner adapter = new ScheduleSpinner(FragmentActivity_Schedule.this, null, utils.loadArray(context, "key_country_name"));
                spin.setAdapter(adapter);
                spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ScheduleCountryName = country_name[position];
                        setupViewPager(viewPager);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Chains the schedule download. The dialog stays up until LoadTVSchedule dismisses
                // it.
                new LoadTVSchedule().execute();
            } else {
                // The failure path shows the response's msg. If that lookup throws, the toast is
                // skipped and the dialog is still dismissed first.
                try {
                    pDialog.dismiss();
                    Utilities.Toast(context, json.getString("msg"));
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Posts the language id and season, and fills eight parallel arrays, where index i holds row i
     * of the response. On success it saves each array under the language-season prefix and records
     * the current version.
     */
    class LoadTVSchedule extends AsyncTask<String, String, Boolean> {
        // Creating JSON Parser object
        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONArray data = null;
        String[] country_name, channel_name;
        String[] fr_day, fr_time;
        String[] rp1_day, rp1_time;
        String[] rp2_day, rp2_time;

        boolean res = false;

        @Override
        protected void onPreExecute() {
            // Does not show the dialog. It relies on loadCountries having left it visible.
            super.onPreExecute();
        }

        protected Boolean doInBackground(String... params) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();

            // The request carries the same language and season values that form the cache key
            // prefix, so the saved rows match their keys.
            pairs.add(new BasicNameValuePair("lang_id", languageID));
            pairs.add(new BasicNameValuePair("season", selectedSeason));


            json = jParser.makeHttpRequest(Constants.schedule_tv_url, "POST",
                    pairs);
            Log.d("TAG", json.toString());

            try {
                // Getting JSON Array
                data = json.getJSONArray("data");
                // All arrays take the response length. A row missing any of the eight fields
                // throws JSONException and ends the loop, so nothing is saved and res stays false.
                country_name = new String[data.length()];
                channel_name = new String[data.length()];
                fr_day = new String[data.length()];
                fr_time = new String[data.length()];
                rp1_day = new String[data.length()];
                rp1_time = new String[data.length()];
                rp2_day = new String[data.length()];
                rp2_time = new String[data.length()];

                for (int i = 0; i < data.length(); i++) {

                    JSONObject c = data.getJSONObject(i);

                    country_name[i] = c.getString("country");
                    channel_name[i] = c.getString("channel_name");
                    fr_day[i] = c.getString("fresh_episode_day");
                    fr_time[i] = c.getString("fresh_episode_time");
                    rp1_day[i] = c.getString("repeat1_day");
                    rp1_time[i] = c.getString("repeat1_time");
                    rp2_day[i] = c.getString("repeat2_day");
                    rp2_time[i] = c.getString("repeat2_time");


                }
                // Example key: a languageID of "2" and a season of "3" give "2_3_tv_country_name".
                // The other seven arrays use the same prefix with their own suffix.
                utils.saveArray(context, country_name, languageID + "_" + selectedSeason + "_tv_country_name");
                utils.saveArray(context, channel_name, languageID + "_" + selectedSeason + "_tv_channel_name");
                utils.saveArray(context, fr_day, languageID + "_" + selectedSeason + "_tv_fr_day");
                utils.saveArray(context, fr_time, languageID + "_" + selectedSeason + "_tv_fr_time");
                utils.saveArray(context, rp1_day, languageID + "_" + selectedSeason + "_tv_rp1_day");
                utils.saveArray(context, rp1_time, languageID + "_" + selectedSeason + "_tv_rp1_time");
                utils.saveArray(context, rp2_day, languageID + "_" + selectedSeason + "_tv_rp2_day");
                utils.saveArray(context, rp2_time, languageID + "_" + selectedSeason + "_tv_rp2_time");
                // Set only after all eight arrays are saved, so a parse failure on any row leaves
                // every key unchanged.
                res = true;


                String[] arrList = utils.loadArray(context, languageID + "_" + selectedSeason + "_tv_country_name");
                List<String> listWithDuplicates = Arrays.asList(arrList);
                Set<String> setWithoutDuplicates = new HashSet<String>(listWithDuplicates);

                System.out.print("Remove duplicate result: ");
                String[] uniqueCountries = new String[setWithoutDuplicates.size()];
                setWithoutDuplicates.toArray(uniqueCountries);
                String[] country_name_tv_id = new String[setWithoutDuplicates.size()];


                for (String country : uniqueCountries) {
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if (res) {
                // Copying the server version under the language-season key makes the next onCreate
                // with the same server version take the cached path.
                Utilities.saveData(context, languageID + "_" + selectedSeason + "_versions_schedule_old", Utilities.loadData(context, "versions_schedule_new"));
                pDialog.dismiss();
                setupViewPager(viewPager);
            } else {
                try {
                    pDialog.dismiss();
                    Utilities.Toast(context, json.getString("msg"));
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Same request and parsing as LoadTVSchedule, but without a country field, and saving under
     * "_radio_" keys. Unlike LoadTVSchedule, it shows the dialog itself before starting.
     */
    class LoadRadioSchedule extends AsyncTask<String, String, Boolean> {
        // Creating JSON Parser object
        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONArray data = null;
        String[] channel_name;
        String[] fr_day, fr_time;
        String[] rp1_day, rp1_time;
        String[] rp2_day, rp2_time;

        boolean res = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared dialog, which onPostExecute dismisses on both success and failure.
            pDialog.show();
        }

        protected Boolean doInBackground(String... params) {
            List<NameValuePair> pairs = new ArrayList<>();

            pairs.add(new BasicNameValuePair("lang_id", languageID));
            pairs.add(new BasicNameValuePair("season", selectedSeason));

            // Posts the language id and season to the radio schedule address, and the response is
            // logged at once.
            json = jParser.makeHttpRequest(Constants.schedule_radio_url, "POST",
                    pairs);
            Utilities.Log(json.toString());

            try {
                // Getting JSON Array
                data = json.getJSONArray("data");
                channel_name = new String[data.length()];
                fr_day = new String[data.length()];
                fr_time = new String[data.length()];
                rp1_day = new String[data.length()];
                rp1_time = new String[data.length()];
                rp2_day = new String[data.length()];
                rp2_time = new String[data.length()];

                for (int i = 0; i < data.length(); i++) {

                    JSONObject c = data.getJSONObject(i);

                    channel_name[i] = c.getString("channel_name");
                    fr_day[i] = c.getString("fresh_episode_day");
                    fr_time[i] = c.getString("fresh_episode_time");
                    rp1_day[i] = c.getString("repeat1_day");
                    rp1_time[i] = c.getString("repeat1_time");
                    rp2_day[i] = c.getString("repeat2_day");
                    rp2_time[i] = c.getString("repeat2_time");


                }
                // Example key: a languageID of "2" and a season of "3" give
                // "2_3_radio_channel_name".
                utils.saveArray(context, channel_name, languageID + "_" + selectedSeason + "_radio_channel_name");
                utils.saveArray(context, fr_day, languageID + "_" + selectedSeason + "_radio_fr_day");
                utils.saveArray(context, fr_time, languageID + "_" + selectedSeason + "_radio_fr_time");
                utils.saveArray(context, rp1_day, languageID + "_" + selectedSeason + "_radio_rp1_day");
                utils.saveArray(context, rp1_time, languageID + "_" + selectedSeason + "_radio_rp1_time");
                utils.saveArray(context, rp2_day, languageID + "_" + selectedSeason + "_radio_rp2_day");
                utils.saveArray(context, rp2_time, languageID + "_" + selectedSeason + "_radio_rp2_time");
                res = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if (res) {
                // Writes the same version key as the TV task, so when either task finishes, that
                // language and season counts as current.
                Utilities.saveData(context, languageID + "_" + selectedSeason + "_versions_schedule_old", Utilities.loadData(context, "versions_schedule_new"));
                pDialog.dismiss();
                setupViewPager(viewPager);
            } else {
                try {
                    pDialog.dismiss();
                    Utilities.Toast(context, json.getString("msg"));
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Builds a fresh adapter with one schedule fragment on every call. Setting it replaces any
     * earlier pages. The tab title depends on the language id. For example, "4" gives "TV", "3"
     * gives "Televisão", and an unknown or empty id gives "Television".
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentActivity_Schedule.ViewPagerAdapter adapter = new FragmentActivity_Schedule.ViewPagerAdapter(getSupportFragmentManager());


        if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
            adapter.addFragment(new Fragment_Schedule_TV(), "Télévision");
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
            adapter.addFragment(new Fragment_Schedule_TV(), "\u1274\u120c\u126a\u12e5\u1295 ");
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
            adapter.addFragment(new Fragment_Schedule_TV(), "TV");
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
            adapter.addFragment(new Fragment_Schedule_TV(), "Televisão");
        } else {
            adapter.addFragment(new Fragment_Schedule_TV(), "Television");
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Pager adapter backed by two lists that addFragment keeps aligned, so position i returns the
     * i-th fragment and the i-th title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions from 0 to getCount() - 1, which stay within the
            // list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            // Fragment and title are added together so that both lists always keep the same size.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
