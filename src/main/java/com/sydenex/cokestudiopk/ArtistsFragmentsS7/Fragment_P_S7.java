/*
 * Shows a fixed artist list from string arrays stored under "s7_p_" keys. onCreateView inflates
 * the shared artists layout and binds the ListView to CustomAdapterArtists with the name,
 * thumbnail and description arrays. A tap reloads those arrays plus a full-image array and sends
 * the entries at the tapped position to ActivityArtistImageViewer. onDestroy detaches the adapter.
 */
package com.sydenex.cokestudiopk.ArtistsFragmentsS7;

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

public class Fragment_P_S7 extends Fragment
{
	// Main Variables
	Context context = getActivity();
	Utilities utils = new Utilities(context);

	// List Variables
	ListView lv_thumbs;

	// Key Variables
	String KEY_NAME = "key_artist_name";
	String KEY_THUMB = "key_artist_thumb";
	String KEY_FULL = "key_artist_full";
	String KEY_DESC = "key_artist_desc";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Random Index (unused)
		final Random r = new Random();
		int index = r.nextInt(8);

		// Root View
		final View rootView = inflater.inflate(R.layout.fragment_artists, container, false);

		// Background Image
		ImageView ivRandomBG = (ImageView) rootView.findViewById(R.id.iv_bg);

		// List View
		try
		{
			lv_thumbs = (ListView) rootView.findViewById(R.id.list);
			lv_thumbs.setOverScrollMode(View.OVER_SCROLL_NEVER);

			// Adapter Call
			lv_thumbs.setAdapter(new CustomAdapterArtists(
					getActivity(),
					utils.loadArray(getActivity(), "s7_p_name"),
					utils.loadArray(getActivity(), "s7_p_thumb"),
					utils.loadArray(getActivity(), "s7_p_desc")));

			// Click Listener
			lv_thumbs.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> a, View v, int i, long rowID)
				{
					Intent myIntent = new Intent(getActivity(), ActivityArtistImageViewer.class);
					// Position i selects the same slot in all four arrays, so each array must hold
					// at least i+1 entries. The try in onCreateView does not cover this code,
					// because it runs later, when a row is tapped.
					myIntent.putExtra(KEY_NAME, utils.loadArray(getActivity(), "s7_p_name")[i]);
					myIntent.putExtra(KEY_THUMB, utils.loadArray(getActivity(), "s7_p_thumb")[i]);
					// Of the four arrays, only this full-image one is left out of the adapter, so
					// it is read here alone.
					myIntent.putExtra(KEY_FULL, utils.loadArray(getActivity(), "s7_p_full_img")[i]);
					myIntent.putExtra(KEY_DESC, utils.loadArray(getActivity(), "s7_p_desc")[i]);
					startActivity(myIntent);
				}
			});
		} catch (Exception e)
		{
		}

		// The view is returned even when list setup failed, because the catch above discards the
		// exception.
		return rootView;

	}

	@Override
	public void onDestroy()
	{
		// lv_thumbs remains null if onCreateView never reached findViewById, and the catch absorbs
		// that case.
		try
		{
			// super.onDestroy() runs below even if detaching the adapter throws.
			lv_thumbs.setAdapter(null);
		} catch (Exception e)
		{	}
		super.onDestroy();
	}
}
