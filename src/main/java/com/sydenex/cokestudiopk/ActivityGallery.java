/*
 * Shows a three-column grid of gallery images for the saved language and season, plus a spinner
 * menu that leads to the other screens. onCreate decides where the image URLs come from: if the
 * device is online and the global "versions_gallery_new" value differs from the version recorded
 * for this language and season, LoadGallery fetches the list and saves it as two string arrays
 * through Utilities; otherwise the grid is built from the arrays saved earlier. Every path fills
 * the single images list that GalleryAdapter holds and then calls notifyDataSetChanged. Tapping a
 * tile hands the same list and the tapped position to SlideshowDialogFragment.
 */
package com.sydenex.cokestudiopk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenex.cokestudiopk.gallery_helper.GalleryAdapter;
import com.sydenex.cokestudiopk.gallery_helper.Image;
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

public class ActivityGallery extends AppCompatActivity {

    Context context = this;
    /**
     * Instance-wide helper used by LoadGallery to save and reload the image arrays; onCreate
     * declares its own local copy further down.
     */
    Utilities utils = new Utilities(context);
    private String TAG = ActivityGallery.class.getSimpleName();

    private GalleryAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * The same list object is given to GalleryAdapter and put into the slideshow bundle, so it is
     * filled in place and never replaced.
     */
    private ArrayList<Image> images;

    ImageView iv_bg;

    ProgressDialog pDialog = null;

    Spinner sp_menu;
    String languageID, selectedSeason;
    /**
     * Written only by LoadGallery; thumb_img[i] and full_img[i] always come from the same JSON
     * entry.
     */
    String thumb_img[], full_img[];

    /**
     * Labels and icons are read by spinner position, so both arrays must keep the same order and
     * length; the listener below maps each position to a screen.
     */
    String arr_activities[] = {"Home", "Songs", "Playlist", "Artists","Schedule", "Follow Us"};
    int arr_icons[] = {R.drawable.menu_home, R.drawable.menu_songs, R.drawable.menu_playlist, R.drawable.menu_artists, R.drawable.menu_schedule, R.drawable.menu_follow_us};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_content_main);

        // Reports this screen to the Tag Manager data layer as an "openScreen" event named after
        // the class.
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.pushEvent("openScreen", DataLayer.mapOf(
                "screenName", getClass().getSimpleName()
        ));

        // lang_id values "2" to "5" swap in translated labels; any other value keeps the defaults
        // above. This must run before the spinner adapter is built, because MyAdapter reads
        // arr_activities directly.
        if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
            arr_activities = new String[]{"Page d'accueil", "Chansons", "Playlist", "Artistes", "Horaire", "Retrouvez-nous"};
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
            arr_activities = new String[]{"\u12e8\u134a\u1275 \u1308\u1345", "\u12d8\u1348\u1296\u127d ", "\u12e8\u12d8\u1348\u1296\u127d \u12dd\u122d\u12dd\u122d", "\u12d8\u134b\u129e\u127d  ", "\u1245\u12f0\u121d \u1270\u12a8\u1270\u120d", "\u12ed\u12a8\u1273\u1270\u1209\u1295"};
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
            arr_activities = new String[]{"Home", "Nyimbo", "Playlist", "Wasanii", "Ratiba", "Tu-Follow"};
        } else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
            arr_activities = new String[]{"Início", "Músicas", "Lista de Reprodução", "Artistas", "Programação", "Segue-nos"};
        }

        // Both values build the cache keys. For example, languageID "1" and season "3" give
        // "1_s3_gall_thumb_img" and "1_s3_gall_full_img" for the arrays, and
        // "1_3_versions_gallery_old" for the recorded version.
        languageID = Utilities.loadData(context, "lang_id");
        selectedSeason = Utilities.loadData(context, "season_select");


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        iv_bg =(ImageView) findViewById(R.id.iv_bg);

        images = new ArrayList<>();
        mAdapter = new GalleryAdapter(getApplicationContext(), images);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // A tap opens the slideshow with the whole list and the tapped index; long presses do
        // nothing.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", images);
                bundle.putInt("position", position);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // MENU Spinner  ----------------------------------------------------------------------------------------------------------------------------------

        sp_menu = (Spinner) findViewById(R.id.spinner1);
        sp_menu.setAdapter(new MyAdapter(context, R.layout.spinner_menu, arr_activities, arr_icons));

        // Progress dialog
        pDialog = Class_Dialog_Loading.create(context);
        // Show progress dialog
        pDialog.show();
        // Cancelable, so the user can back out while the network reply or the download is pending.
        pDialog.setCancelable(true);

        Utilities utils = new Utilities(context);

        // isConnectingToInternet is a quick local check. isNetworkAvailable then reports its
        // result through the handler, and 10000 is passed along with it.
        if (utils.isConnectingToInternet()) {
            Utilities.isNetworkAvailable(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // msg.what 1 continues loading; every other value closes the loading dialog and
                    // shows the timeout message.
                    switch (msg.what) {
                        default:
                            try {
                                pDialog.dismiss();
                                Utilities.Toast(context, getResources().getString(R.string.msg_timeout));
                            } catch (Exception e) {
                            }
                            break;

                        case 1:
                            // Any mismatch triggers a download, including the case where no
                            // version has been recorded for this language and season yet. Equal
                            // values mean the saved arrays are current.
                            boolean eq = Utilities.loadData(context, "versions_gallery_new").equalsIgnoreCase(Utilities.loadData(context, languageID + "_" + selectedSeason + "_versions_gallery_old"));

                            if (!eq) {
                                new LoadGallery().execute();
                            } else {
                                pDialog.dismiss();
                                // Each loop pass reloads both arrays and pairs them by index i. If
                                // the full-size array is shorter, the indexing exception is
                                // swallowed before images.add, so that entry is left out.
                                for (int i = 0; i < utils.loadArray(context, languageID + "_s" + selectedSeason + "_gall_thumb_img").length; i++) {
                                    try {
                                        Image image = new Image();
                                        image.setThumb(utils.loadArray(context, languageID + "_s" + selectedSeason + "_gall_thumb_img")[i]);
                                        image.setLarge(utils.loadArray(context, languageID + "_s" + selectedSeason + "_gall_full_img")[i]);
                                        images.add(image);
                                    } catch (Exception e) {
                                    }
                                }
                                // Called once after all the adds, so the grid redraws a single
                                // time.
                                mAdapter.notifyDataSetChanged();
                            }

                            break;
                    }
                }
            }, 10000);
        } else {
            pDialog.dismiss();

            // When offline, an empty recorded version means nothing was ever saved for this
            // language and season. The user gets the no-internet message and the grid stays empty;
            // otherwise the saved arrays are shown.
            if (Utilities.loadData(context, languageID + "_" + selectedSeason + "_versions_gallery_old").equalsIgnoreCase("")) {
                Utilities.Toast(context, getResources().getString(R.string.msg_internet));
            } else {
                for (int i = 0; i < utils.loadArray(context, languageID + "_s" + selectedSeason + "_gall_thumb_img").length; i++) {
                    try {
                        Image image = new Image();
                        image.setThumb(utils.loadArray(context, languageID + "_s" + selectedSeason + "_gall_thumb_img")[i]);
                        image.setLarge(utils.loadArray(context, languageID + "_s" + selectedSeason + "_gall_full_img")[i]);
                        images.add(image);
                    } catch (Exception e) {
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        Button btnClose = (Button) findViewById(R.id.btn_back);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // The listener is attached to this local lookup of the same spinner, which shadows the
        // field.
        Spinner sp_menu = (Spinner) findViewById(R.id.spinner1);
        sp_menu.setAdapter(new MyAdapter(context, R.layout.spinner_menu, arr_activities, arr_icons));

        // A spinner reports its initial selection, position 0, when it is first laid out, so
        // position 0 does nothing. Every other position closes this screen and then starts the
        // matching activity.
        sp_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        break;

                    case 1:
                        finish();
                        startActivity(new Intent(getApplicationContext(), ActivitySongs.class));

                        break;

                    case 2:
                        finish();
                        startActivity(new Intent(getApplicationContext(), FragmentActivity_BM.class));

                        break;

                    case 3:
                        finish();
                        startActivity(new Intent(getApplicationContext(), FragmentActivityArtists.class));

                        break;

                    case 4:
                        finish();
                        startActivity(new Intent(getApplicationContext(), FragmentActivity_Schedule.class));

                        break;

                    case 5:
                        finish();
                        startActivity(new Intent(getApplicationContext(), ActivityFollowUs.class));

                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fetches the gallery for languageID and selectedSeason and saves it. onPostExecute then
     * records the version and rebuilds the grid from the saved arrays rather than from thumb_img
     * and full_img.
     */
    class LoadGallery extends AsyncTask<String, String, Boolean> {

        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONArray data = null;
        boolean res = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is already visible from onCreate; show() is called again here.
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            // The POST body carries only the language id and the season.
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("lang_id", languageID));
            params.add(new BasicNameValuePair("season", selectedSeason));

            json = jParser.makeHttpRequest(Constants.gallery_url, "POST", params);
            Utilities.Log(json.toString());
            try {
                // res is set only after both arrays are saved, so a reply without them returns
                // false and the version stays unrecorded.
                data = json.getJSONArray("data");
                thumb_img = new String[data.length()];
                full_img = new String[data.length()];

                // For example, data [{"thumbnail":"a","large_image":"b"}] gives thumb_img {"a"}
                // and full_img {"b"}. A missing key in any entry throws JSONException, which skips
                // both saves.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    thumb_img[i] = c.getString("thumbnail");
                    full_img[i] = c.getString("large_image");
                }
                utils.saveArray(context, thumb_img, languageID + "_s" + selectedSeason + "_gall_thumb_img");
                utils.saveArray(context, full_img, languageID + "_s" + selectedSeason + "_gall_full_img");
                res = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(result) {
                pDialog.dismiss();

                // The version is recorded only after a successful fetch, so the next visit with an
                // unchanged version takes the saved-array path in onCreate.
                Utilities.saveData(context, languageID + "_" + selectedSeason + "_versions_gallery_old", Utilities.loadData(context, "versions_gallery_new"));
                // Same rebuild as the saved-array path: both arrays are paired by index, and an
                // entry without a matching full image is skipped.
                for (int i = 0; i < utils.loadArray(context, languageID + "_s" + selectedSeason + "_gall_thumb_img").length; i++) {
                    try {
                        Image image = new Image();
                        image.setThumb(utils.loadArray(context, languageID + "_s" + selectedSeason + "_gall_thumb_img")[i]);
                        image.setLarge(utils.loadArray(context, languageID + "_s" + selectedSeason + "_gall_full_img")[i]);
                        images.add(image);
                    } catch (Exception e) {
                    }
                }
                mAdapter.notifyDataSetChanged();
            }else{
                // On failure the dialog is closed first and the server's "msg" is shown. If the
                // reply has no "msg", the exception is swallowed and nothing is shown.
                try {
                    pDialog.dismiss();
                    Utilities.Toast(context, json.getString("msg"));
                }catch (Exception e){
                }
            }
        }
    }

    // Spinner Adapter --------------------------------------------------------------------------------------------------------------||

    public class MyAdapter extends ArrayAdapter<String> {

        /**
         * The icons argument is not stored; the row methods read the outer arr_activities and
         * arr_icons by position.
         */
        public MyAdapter(Context context, int textViewResourceId, String[] objects, int[] icons) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            // Dropdown rows are inflated fresh on each call, and cnvtView is not reused.
            View row = getLayoutInflater().inflate(R.layout.spinner_menu, prnt, false);
            TextView label = (TextView) row.findViewById(R.id.title_menu);
            label.setText(arr_activities[position]);

            ImageView icon = (ImageView) row.findViewById(R.id.iv_menu_icon);
            icon.setImageResource(arr_icons[position]);

            ImageView arrow = (ImageView) row.findViewById(R.id.iv_arrow);

            // Position 0 is the entry the listener ignores, so its dropdown row is blanked by
            // hiding its label, icon and arrow.
            if (position == 0) {
                label.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
            }
            return row;
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        /**
         * The closed spinner looks the same at every position. It shows the layout's own title, or
         * for lang_id "2", "5" or "3" the same first label used in arr_activities, and it hides
         * the arrow.
         */
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            View row = getLayoutInflater().inflate(R.layout.spinner_menu, prnt, false);

            if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
                TextView label = (TextView) row.findViewById(R.id.title_menu);
                label.setText("Page d'accueil");
            }else if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
                TextView label = (TextView) row.findViewById(R.id.title_menu);
                label.setText("\u12e8\u134a\u1275 \u1308\u1345");
            }else if(Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
                TextView label = (TextView) row.findViewById(R.id.title_menu);
                label.setText("Início");
            }

            ImageView arrow = (ImageView) row.findViewById(R.id.iv_arrow);
            arrow.setVisibility(View.GONE);

            return row;
        }
    }
    // Spinner Adapter ==========================================================================================================================||

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
