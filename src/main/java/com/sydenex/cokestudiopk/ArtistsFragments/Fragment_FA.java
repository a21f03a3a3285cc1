/*
 * Shows the artists listed under the fa group for the stored season and language, and opens a
 * detail screen for a tapped row. onCreateView reads the season and language ID, builds keys from
 * them, and loads parallel name, thumbnail and description arrays into the list adapter. A tap
 * reloads those arrays, adds the full-image array, and sends that row's four values to
 * ActivityArtistImageViewer. onDestroy detaches the adapter.
 */
package com.sydenex.cokestudiopk.ArtistsFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sydenex.cokestudiopk.ActivityArtistImageViewer;
import com.sydenex.cokestudiopk.FragmentActivityArtists;
import com.sydenex.cokestudiopk.R;
import com.sydenex.cokestudiopk.adaptors.CustomAdapterArtists;
import com.sydenex.cokestudiopk.support.Utilities;

import java.util.Random;

public class Fragment_FA extends Fragment {
    Context context = getActivity();
    ListView lv_thumbs;
    Utilities utils = new Utilities(context);
    String selectedSeason, languageID;

    /**
     * Intent extra keys; the receiving activity has to read the values back with these same
     * strings.
     */
    String KEY_NAME = "key_artist_name";
    String KEY_THUMB = "key_artist_thumb";
    String KEY_FULL = "key_artist_full";
    String KEY_DESC = "key_artist_desc";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // load the selected season
        selectedSeason = Utilities.loadData(FragmentActivityArtists.context, "season_select");
        // load existing language ID selected
        languageID = Utilities.loadData(FragmentActivityArtists.context, "lang_id");

        View rootView = inflater.inflate(R.layout.fragment_artists, container, false);
        Random random = new Random();
        int id = random.nextInt(8);
        ImageView bgView = (ImageView) rootView.findViewById(R.id.iv_bg);

        // Any exception during list setup is caught and ignored, so the inflated view is still
        // returned, possibly without an adapter or click listener.
        try {
            lv_thumbs = (ListView) rootView.findViewById(R.id.list);
            lv_thumbs.setOverScrollMode(View.OVER_SCROLL_NEVER);

            Log.d("ASS", "LOL 2 " + selectedSeason);

            // Getting adapter by passing stored data array values
            CustomAdapterArtists adapter = new CustomAdapterArtists(getActivity(), utils.loadArray(getActivity(), languageID + "_s" + selectedSeason + "_fa_name"),
                    utils.loadArray(getActivity(), languageID + "_s" + selectedSeason + "_fa_thumb"), utils.loadArray(getActivity(), languageID + "_s" + selectedSeason + "_fa_desc"));

            // The adapter above reads keys of the form languageID + "_s" + season + "_fa_" +
            // field, so language en with season 5 loads names from en_s5_fa_name.
            lv_thumbs.setAdapter(adapter);

            lv_thumbs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    Intent i = new Intent(getActivity(), ActivityArtistImageViewer.class);
                    // The arrays are loaded again at click time and indexed by row position, so
                    // each array under this prefix, _fa_full_img included, must be at least as
                    // long as the list and in the same order.
                    i.putExtra(KEY_NAME, utils.loadArray(getActivity(), languageID + "_s" + selectedSeason + "_fa_name")[position]);
                    i.putExtra(KEY_THUMB, utils.loadArray(getActivity(), languageID + "_s" + selectedSeason + "_fa_thumb")[position]);
                    i.putExtra(KEY_FULL, utils.loadArray(getActivity(), languageID + "_s" + selectedSeason + "_fa_full_img")[position]);
                    i.putExtra(KEY_DESC, utils.loadArray(getActivity(), languageID + "_s" + selectedSeason + "_fa_desc")[position]);
                    startActivity(i);
                }
            });
        } catch (Exception ex) {
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The try covers lv_thumbs still being null when the list was never found in onCreateView.
        try {
            lv_thumbs.setAdapter(null);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
}
