/*
 * Fragment that shows a stored artist description and toasts the stored artist name when its view
 * is built. Tapping the description saves the artist as the song filter and opens ActivitySongs,
 * passing the same name in the intent extras.
 */
package com.sydenex.cokestudiopk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sydenex.cokestudiopk.support.Utilities;

public class FragmentArtistProfile extends Fragment {

    /**
     * Keys into Utilities' saved data; only KEY_NAME and KEY_DESC are read here.
     */
    String KEY_NAME = "key_artist_name", KEY_THUMB = "key_artist_thumb", KEY_FULL = "key_artist_full", KEY_DESC = "key_artist_desc";
    Context context;

    Utilities utils;
    String artistName;
    View rootView;
    TextView tvDesc;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {



        try {
            context = getActivity();

            // Read once and captured by the click listener, so later changes to the saved name do
            // not reach it.
            artistName = Utilities.loadData(context, KEY_NAME);
            Toast.makeText(context, artistName, Toast.LENGTH_SHORT).show();
            rootView = inflater.inflate(R.layout.fragment_artist_profile, container, false);
            tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
            tvDesc.setText(Utilities.loadData(getActivity(), KEY_DESC));
            tvDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The artist is handed over twice, as saved KEY_TYPE and KEY_ARTIST values and
                    // as intent extras, so it is available through both routes.
                    Utilities.saveData(context, "KEY_TYPE", "ARTISTS_SONGS");
                    Utilities.saveData(context, "KEY_ARTIST", artistName);
                    Intent i = new Intent(context, ActivitySongs.class);
                    i.putExtra("key_type","artists_song");
                    i.putExtra("key_artist_song",artistName);
                    startActivity(i);
                    Toast.makeText(context, artistName, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {

        }
        return rootView;
    }


}
