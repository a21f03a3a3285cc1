/*
 * Shows one artist group's entries as a scrolling list and opens an image viewer for the tapped
 * entry. onCreateView inflates the layout, fills the list through CustomAdapterArtists with name,
 * thumbnail and description arrays fetched by key through Utilities, and attaches a click
 * listener. onDestroy then detaches the adapter. On a tap the listener fetches the same arrays
 * again, plus a full-image array, and reads each of them at the tapped position.
 */
package com.sydenex.cokestudiopk.ArtistsFragmentsS9;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sydenex.cokestudiopk.ActivityArtistImageViewer;
import com.sydenex.cokestudiopk.R;
import com.sydenex.cokestudiopk.adaptors.CustomAdapterArtists;
import com.sydenex.cokestudiopk.support.Utilities;

import java.util.Random;

public class Fragment_BV_S9 extends Fragment {
	ListView lv_thumbs;
	Context context = getActivity();
	Utilities utils = new Utilities(context);
	/**
	 * These are the extra names under which the tapped entry's values go into the viewer Intent,
	 * so the viewer can only find the values under these exact strings.
	 */
	String KEY_NAME = "key_artist_name";
	String KEY_THUMB = "key_artist_thumb";
	String KEY_FULL = "key_artist_full";
	String KEY_DESC = "key_artist_desc";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_artists, container, false);

		Random randomGenerator = new Random();
		int index = randomGenerator.nextInt(8);
		final ImageView iv_bg = (ImageView) rootView.findViewById(R.id.iv_bg);

		try {
			lv_thumbs = (ListView) rootView.findViewById(R.id.list);
			lv_thumbs.setOverScrollMode(View.OVER_SCROLL_NEVER);

			lv_thumbs.setAdapter(new CustomAdapterArtists(getActivity(), 
					utils.loadArray(getActivity(), "s9_bv_name"),
					utils.loadArray(getActivity(), "s9_bv_thumb"),
					utils.loadArray(getActivity(), "s9_bv_desc")));

			lv_thumbs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent mIntent = new Intent(getActivity(), ActivityArtistImageViewer.class);
					// The row position indexes four parallel arrays, so they must keep entries in
					// the same order and each must be at least as long as the list. For example,
					// tapping the third row (position 2) sends element [2] of every array.
					mIntent.putExtra(KEY_NAME, utils.loadArray(getActivity(), "s9_bv_name")[position]);
					mIntent.putExtra(KEY_THUMB, utils.loadArray(getActivity(), "s9_bv_thumb")[position]);
					mIntent.putExtra(KEY_FULL, utils.loadArray(getActivity(), "s9_bv_full_img")[position]);
					mIntent.putExtra(KEY_DESC, utils.loadArray(getActivity(), "s9_bv_desc")[position]);
					startActivity(mIntent);

				}
			});
		} catch (Exception e) {}

		return rootView;
	}

	@Override
	public void onDestroy() {
		try {
			// lv_thumbs is assigned only in onCreateView, and the try also covers the case where
			// that never happened.
			lv_thumbs.setAdapter(null);
		} catch (Exception e) {}
		super.onDestroy();
	}
}
