/*
 * Fragment that inflates the activity_songs_test layout and fills in its description text. Many of
 * its fields are static, so the adapter, list view, buttons, images and context are shared by
 * every instance and reachable through the class itself.
 */
package com.sydenex.cokestudiopk;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydenex.cokestudiopk.song_helper.adapter.MyCustomAdapter;
import com.sydenex.cokestudiopk.support.Utilities;

public class FragmentArtistSongs extends Fragment{

        String [] code,name,artist,duration,thumb,bg,audio,video,download,lyrics,share_msg;
        String[] song_category;

    public static MyCustomAdapter customAdapter;
    static TextView playingSong;
    public static ListView mediaListView;
    /**
     * Starts as the text "NULL", not a null reference, so string methods can be called on it
     * before any song is set.
     */
    public static String currSongName = "NULL";
    public static ProgressBar pb;
    ProgressBar progressBar;
    LinearLayout mediaLayout;
    static LinearLayout linearLayoutPlayingSong;
    static Button btnPlay;
    static Button btnPause;
    Button btnStop;
    static Button btnNext;
    static Button btnPrevious;

    static ActivitySongsTest context;
    View rootView;
    TextView tvDesc, textDuration, textBufferDuration;

    static ImageView iv_thumb, iv_bg;

    Utilities utils;
    ProgressDialog pDialog = null;
    String languageID, selectedSeason;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout, sets a fixed description text and makes the helper with the
        // attached activity. The other fields are not assigned here.
        utils = new Utilities(getActivity());
        // attachToRoot is false because the fragment returns the view and the FragmentManager adds
        // it to the container.
        rootView = inflater.inflate(R.layout.activity_songs_test, container, false);
        tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
        tvDesc.setText("description");
        return rootView;
    }

}
