/*
 * Screen with a two-tab pager (playlist and downloads) and a navigation spinner; the stored
 * lang_id and versions_feature_new values choose the menu and tab titles. onCreate fills the
 * shared static Data arrays from the local playlist database, then builds the pager and wires up
 * the spinner and back button. The loadPL task is a second source: it fetches the playlist from a
 * server into the same Data arrays and rebuilds the pager, or uses a placeholder first tab when
 * the status is not SUCCESS. Each pager setup adds a page listener that stores season_select
 * through Utilities.saveData.
 */
package com.sydenex.cokestudiopk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.sydenex.cokestudiopk.analytics.MyApplication;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.db_helper.Class_Playlist_Item;
import com.sydenex.cokestudiopk.support.Class_Dialog_Loading;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Data;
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

public class FragmentActivity_BM extends AppCompatActivity {

    /**
     * Static reference to the most recently created instance, assigned in onCreate; the listeners,
     * adapters and task below use it as their Context.
     */
    public static FragmentActivity_BM context = null;
    /**
     * Built during construction, before onCreate assigns context, so it gets whatever the static
     * field held at that moment.
     */
    Utilities utils = new Utilities(context);
    ProgressDialog pDialog = null;
    String []code,name,artist,duration,thumb,bg,audio,video,download,lyrics,share_msg;
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    Fragment_DL fDL = null;
    String languageID,selectedSeason;
    Spinner sp_menu=null;
    /**
     * Menu titles and icons are indexed in parallel by spinner position, so both arrays must keep
     * the same length. onCreate may replace them, but it always picks the three- or six-entry form
     * with the same versions_feature_new check, which keeps the lengths equal.
     */
    String arr_activities[] = {"Home","Songs","Playlist","Artists","Gallery","Follow Us"};
    int[] arr_icons = {R.drawable.menu_home,R.drawable.menu_songs,R.drawable.menu_playlist,R.drawable.menu_artists,R.drawable.menu_gallery,R.drawable.menu_follow_us};

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_playlist);
        context = this;
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        // Reports the screen view to Tag Manager as an openScreen event named after the class's
        // simple name.
        dataLayer.pushEvent("openScreen",
                DataLayer.mapOf("screenName", getClass().getSimpleName()));

        pDialog = Class_Dialog_Loading.create(context);
        // Not cancelable, so the user cannot dismiss it while loadPL runs; only onPostExecute
        // dismisses it.
        pDialog.setCancelable(false);


        //Menu Localisation
        if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
            // With versions_feature_new equal to "0", Playlist, Artists and Gallery are dropped,
            // leaving three entries; the spinner switch below depends on this size.
            arr_activities = new String[]{"Home", "Songs", "Follow Us"};
            arr_icons = new int[]{R.drawable.menu_home, R.drawable.menu_songs, R.drawable.menu_follow_us};
        }
        // Each opening resets the season to "Season 0", matching tab 0, which the pager shows
        // first unless the downloads flag is set.
        Utilities.saveData(context, "season_select", "Season 0");

//        navigation menu french
        if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
            arr_activities = new String[]{"Page d'accueil", "Chansons", "Playlist", "Artistes", "Galerie Musique", "Retrouvez-nous"};
            if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
                arr_activities = new String[]{"Page d'accueil", "Chansons", "Retrouvez-nous"};
            }
        }

        //        navigation menu Amharic
        else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
            arr_activities = new String[]{"\u12e8\u134a\u1275 \u1308\u1345", "\u12d8\u1348\u1296\u127d ", "\u12e8\u12d8\u1348\u1296\u127d \u12dd\u122d\u12dd\u122d", "\u12d8\u134b\u129e\u127d  ", "\u12e8\u1219\u12da\u1243 \u1235\u1265\u1235\u1266\u127d ", "\u12ed\u12a8\u1273\u1270\u1209\u1295"};
            if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
                arr_activities = new String[]{"\u12e8\u134a\u1275 \u1308\u1345", "\u12d8\u1348\u1296\u127d", "\u12ed\u12a8\u1273\u1270\u1209\u1295"};
            }
        }
        //        navigation menu Swahili
        else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
            arr_activities = new String[]{"Home", "Nyimbo", "Playlist", "Wasanii", "Gallery", "Tu-Follow"};
            if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
                arr_activities = new String[]{"Home", "Nyimbo", "Tu-Follow"};
            }
        }
//        navigation menu portuguese
        else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
            arr_activities = new String[]{"Início", "Músicas", "Lista de Reprodução", "Artistas", "Galeria", "Segue-nos"};
            if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
                arr_activities = new String[]{"Home", "Músicas", "Segue-nos"};
            }
        }
        // The pager setup methods reload lang_id themselves rather than reading this field.
        languageID = Utilities.loadData(context, "lang_id");

        selectedSeason=Utilities.loadData(context, "season_select");

        viewPager=(ViewPager)findViewById(R.id.viewpager);
        tabLayout=(TabLayout)findViewById(R.id.tabs);

        // Runs before setupViewPager so the Data arrays already hold the stored playlist when the
        // pager's fragments are created.
        getPL();
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        sp_menu = (Spinner) findViewById(R.id.spinner1);
        sp_menu.setAdapter(new MyAdapter(context, R.layout.spinner_menu, arr_activities, arr_icons));

        sp_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapter, View arg1,
                                       int pos, long id) {

                try{
                    // Positions follow the menu entries. Position 0 is the Home header, which
                    // Spinner also reports on its first layout, so it does nothing. With the
                    // three-entry menu, position 2 is Follow Us; otherwise it is Playlist, which
                    // restarts this same screen. Each case calls finish() first, so this screen
                    // leaves the back stack.
                    switch (pos){
                        case 1:
                            finish();
                            startActivity(new Intent(getApplicationContext(), ActivitySongs.class));
                            break;
                        case 2:
                            finish();
                            if (Utilities.loadData(context, "versions_feature_new").equalsIgnoreCase("0")) {
                                startActivity(new Intent(context, ActivityFollowUs.class));
                            } else
                            startActivity(new Intent(context, FragmentActivity_BM.class));
                            break;
                        case 3:
                            finish();
                            startActivity(new Intent(context, FragmentActivityArtists.class));
                            break;
                        case 4:
                            finish();
                            startActivity(new Intent(context, ActivityGallery.class));
                            break;

                        case 5:
                            finish();
                            startActivity(new Intent(FragmentActivity_BM.this, ActivityFollowUs.class));
                            break;
                        default:
                            break;
                    }

                }
                catch(Exception e){}



                // Logged on every selection, including the initial position 0 and selections whose
                // navigation threw.
                MyApplication.getInstance().trackEvent("Menu", "Navigation", "Navigation menu from Bookmark");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button only closes this screen; no other screen is started.
                finish();

            }
        });
    }

    /**
     * Copies every row from Get_Songs into the static Data arrays, one array per field, so index i
     * in each of the eleven arrays describes the same song. The arrays are replaced, not appended
     * to; an empty table leaves all of them with length zero.
     */
    private void getPL() {


        Class_DatabaseHandler_Playlist dbhandler = new Class_DatabaseHandler_Playlist(context);
        ArrayList<Class_Playlist_Item> songs = dbhandler.Get_Songs();

        Data.code = new String[songs.size()];
        Data.name = new String[songs.size()];
        Data.artist = new String[songs.size()];
        Data.duration = new String[songs.size()];
        Data.thumb = new String[songs.size()];
        Data.bg = new String[songs.size()];
        Data.audio = new String[songs.size()];
        Data.video = new String[songs.size()];
        Data.download = new String[songs.size()];
        Data.lyrics = new String[songs.size()];
        Data.share_msg = new String[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            Data.code[i] = songs.get(i).getSongCode();
            Data.name[i] = songs.get(i).getSongName();
            Data.artist[i] = songs.get(i).getSongArtist();
            Data.duration[i] = songs.get(i).getSongDuration();
            Data.thumb[i] = songs.get(i).getSongThumbnail();
            Data.bg[i] = songs.get(i).getSongBg();
            Data.audio[i] = songs.get(i).getSongAudio();
            Data.video[i] = songs.get(i).getSongVideo();
            Data.download[i] = songs.get(i).getSongDownload();
            Data.lyrics[i] = songs.get(i).getSongLyrics();
            Data.share_msg[i] = songs.get(i).getShareMsg();

        }
    }
    /**
     * Loads the playlist from the server. It shows the loading dialog on the UI thread, fills Data
     * on a worker thread, then rebuilds the pager on the UI thread.
     */
    class loadPL extends AsyncTask<String, String, Boolean> {

        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONArray data = null;
        String status,message;
        /**
         * Starts false, so a response without a status still reports failure.
         */
        boolean res=false;
        /**
         * Built when the task object is created, using the static activity context.
         */
        SessionManager session = new SessionManager(context);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
            reset();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            // getting JSON string from URL
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Sent as a GET with method=playList and the session's userID.
            params.add(new BasicNameValuePair("method", "playList"));
            params.add(new BasicNameValuePair("userID", session.getUserID()));

            json = jParser.makeHttpRequest("http://android.example/cokestudio/index.php", "GET", params);
            Utilities.Log(json.toString());
            try {
                status =json.getString("status");
                // Only the exact, case-sensitive status SUCCESS counts as success.
                if(status.equals("SUCCESS")) res=true;
                else res=false;
                message=json.getString("message");

                data = json.getJSONArray("songs");

                // Replaces the Data arrays with new ones sized to the songs array; for example, 3
                // songs give eleven arrays of length 3.
                Data.code = new String[data.length()];
                Data.name = new String[data.length()];
                Data.artist = new String[data.length()];
                Data.duration = new String[data.length()];
                Data.thumb = new String[data.length()];
                Data.bg = new String[data.length()];
                Data.audio = new String[data.length()];
                Data.video = new String[data.length()];
                Data.download = new String[data.length()];
                Data.lyrics = new String[data.length()];
                Data.share_msg = new String[data.length()];

                for (int i = 0; i < data.length(); i++)
                {
                    JSONObject obj = data.getJSONObject(i);

                    Data.code[i]=obj.getString("code");
                    Data.name[i]=obj.getString("name");
                    Data.artist[i]=obj.getString("artist");
                    Data.duration[i]=obj.getString("duration");
                    Data.thumb[i]=obj.getString("thumb");
                    Data.bg[i]=obj.getString("bg");

                    Data.audio[i]=obj.getString("audio");
                    Data.video[i]=obj.getString("video");
                    Data.download[i]=obj.getString("download");
                    Data.lyrics[i]=obj.getString("lyrics");
                    Data.share_msg[i]=obj.getString("share_msg");


                }

            } catch (JSONException e) {
                // A JSONException stops parsing at that key. res keeps the value already set, and
                // arrays already allocated keep their filled entries with null in the rest.
                e.printStackTrace();
            }

            return res;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Dismissed before the pager is rebuilt, on both outcomes.
            pDialog.dismiss();

            if(result) {

                setupViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
            }else {
                // On failure the server message is shown and the first tab becomes a placeholder,
                // while the downloads tab stays available.
                Utilities.Toast(context, "" + message);
                setupViewPager_e(viewPager);
                tabLayout.setupWithViewPager(viewPager);
            }


        }

    }

    /**
     * Tab 0 is the playlist and tab 1 is downloads, with titles chosen by lang_id. fDL is the
     * downloads fragment the pager shows, and the listener reads the field, so init() targets
     * that fragment.
     */
    private void setupViewPager(ViewPager viewPager) {

        // A new adapter on each call, so a second call, as from onPostExecute, replaces both tabs.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            fDL=new Fragment_DL();
        // After a rotation the pager shows the restored downloads fragment, so fDL must be that one
        for (Fragment f : getSupportFragmentManager().getFragments())
            if (f instanceof Fragment_DL) fDL = (Fragment_DL) f;
        // Only the titles depend on lang_id: values 2, 5, 4 and 3 have their own pair, and any
        // other value gets Playlist and Downloads.
        if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
            adapter.addFragment(new Fragment_PL(), "Playlist");
            adapter.addFragment(fDL, "Téléchargements");
        }else if(Utilities.loadData(context,"lang_id").equalsIgnoreCase("5")) {
                adapter.addFragment(new Fragment_PL(), "\u12e8\u12d8\u1348\u1296\u127d \u12dd\u122d\u12dd\u122d");
                adapter.addFragment(fDL, "\u1245\u1302\u12ce\u127d ");
            }else if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
                adapter.addFragment(new Fragment_PL(), "Playlist");
                adapter.addFragment(fDL, "Downloads");
            }else if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
                adapter.addFragment(new Fragment_PL(), "Lista de Reprodução");
                adapter.addFragment(fDL, "Downloads");
            }
            else{
            adapter.addFragment(new Fragment_PL(), "Playlist");
            adapter.addFragment(fDL, "Downloads");
        }

        viewPager.setAdapter(adapter);

        // One-shot flag: if it is 1, the pager opens on the downloads tab and the flag resets to
        // 0, so the next setup starts on tab 0.
        if(Constants.open_downloads_tab==1) {
            viewPager.setCurrentItem(1);
            Constants.open_downloads_tab=0;
        }
        // Added after setCurrentItem, so the jump to tab 1 above does not trigger this listener.
        final ViewPager.OnPageChangeListener ViewPagerListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            public void onPageSelected(int selectedPage) {

                if(selectedPage==0){
                    Utilities.saveData(context, "season_select", "Season 0");
                    Log.d("TAG","1st");
                }else {
                    Utilities.saveData(context, "season_select", "Season -1");
                    Log.d("TAG","2nd");
                    // init() runs each time tab 1 is selected, including every return to it.
                    fDL.init();
                }
            }
        };
        viewPager.addOnPageChangeListener(ViewPagerListener);
    }

    /**
     * Same tab layout as setupViewPager, but with a placeholder first tab. It ignores
     * Constants.open_downloads_tab, and its listener only stores the season without calling
     * fDL.init().
     */
    private void setupViewPager_e(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        fDL=new Fragment_DL();

        if(Utilities.loadData(context,"lang_id").equalsIgnoreCase("2")) {
            adapter.addFragment(new EmptyFragment(), "Playlist");
            adapter.addFragment(fDL, "Téléchargements");
          }else if(Utilities.loadData(context,"lang_id").equalsIgnoreCase("5")) {
                adapter.addFragment(new EmptyFragment(), "\u12e8\u12d8\u1348\u1296\u127d \u12dd\u122d\u12dd\u122d");
                adapter.addFragment(fDL, "\u1245\u1302\u12ce\u127d ");
            }else if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
                adapter.addFragment(new EmptyFragment(), "Playlist");
                adapter.addFragment(fDL, "Downloads");
            }else if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
                adapter.addFragment(new EmptyFragment(), "Lista de Reprodução");
                adapter.addFragment(fDL, "Downloads");
            }else{
            adapter.addFragment(new EmptyFragment(), "Playlist");
            adapter.addFragment(fDL, "Downloads");
        }


        viewPager.setAdapter(adapter);

        final ViewPager.OnPageChangeListener ViewPagerListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            public void onPageSelected(int selectedPage) {

                if(selectedPage==0)
                    Utilities.saveData(context, "season_select", "Season 0");
                else
                    Utilities.saveData(context, "season_select", "Season -1");
            }
        };
        viewPager.addOnPageChangeListener(ViewPagerListener);
    }

    /**
     * Keeps fragments and titles in two lists that addFragment grows together, so position n
     * yields the n-th fragment and its title. All additions happen before setAdapter.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFragment(Fragment fragment, String title) {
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
    public void reset(){
    }




    /**
     * Spinner adapter whose item count comes from the titles given to the constructor. Rows take
     * their text and icons from the activity's arr_activities and arr_icons fields, not from the
     * constructor arguments.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context ctx, int txtViewResourceId, String objects[], int[] imgs) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_menu, prnt, false);
            try {
                TextView title = (TextView) mySpinner.findViewById(R.id.title_menu);
                // Indexes both arrays by the same position, which relies on their equal lengths;
                // any exception here leaves the row partly filled.
                title.setText(arr_activities[position]);
                ImageView icon = (ImageView) mySpinner.findViewById(R.id.iv_menu_icon);
                icon.setImageResource(arr_icons[position]);
                ImageView arrow = (ImageView) mySpinner.findViewById(R.id.iv_arrow);
                // the first entry only serves as the spinner's header
                if (position == 0) {
                    title.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                }
            } catch (Exception e) {}
            return mySpinner;
        }
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * The closed spinner always shows one label, whatever is selected. For lang_id 2, 5 or 3
         * this is the same text as the first entry of that language's six-entry menu; for any
         * other value the layout's own text stays.
         */
        public View getCustomView(int position, View convertView,ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_menu, parent, false);

            if(Utilities.loadData(context,"lang_id").equalsIgnoreCase("2"))
                ((TextView) mySpinner.findViewById(R.id.title_menu)).setText("Page d'accueil");
            else if(Utilities.loadData(context,"lang_id").equalsIgnoreCase("5")){
                ((TextView) mySpinner.findViewById(R.id.title_menu)).setText("\u12e8\u134a\u1275 \u1308\u1345");
            }else if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
                ((TextView )mySpinner.findViewById(R.id.title_menu)).setText("Início");
            }
            ImageView arrow = (ImageView) mySpinner.findViewById(R.id.iv_arrow);
            // The closed view hides the arrow, as the drop-down does only for its header row.
            arrow.setVisibility(View.GONE);
            return mySpinner;
        }
    }
}
