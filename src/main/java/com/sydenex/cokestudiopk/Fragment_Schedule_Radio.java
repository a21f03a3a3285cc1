/*
 * Builds the radio schedule list for the stored language and season and puts a random background
 * image behind it. Eight string arrays, keyed by language, season and field name, are loaded and
 * handed unfiltered to ListViewAdapter_Schedule_TV_Radio. Language and season are read through
 * FragmentActivity_Schedule.context, so that context must be set before this view is created.
 */
package com.sydenex.cokestudiopk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sydenex.cokestudiopk.adaptors.ListViewAdapter_Schedule_TV_Radio;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class Fragment_Schedule_Radio extends Fragment {

	Utilities utils = new Utilities(getActivity());
	String languageID, selectedSeason;
	ListView list;
	ListViewAdapter_Schedule_TV_Radio adapter;
	ImageView iv_bg = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		languageID = Utilities.loadData(FragmentActivity_Schedule.context,
				"lang_id");
		selectedSeason = Utilities.loadData(
				FragmentActivity_Schedule.context, "season_select");
		View rootView = inflater.inflate(R.layout.fragment_schedule, container,
				false);

		try {
			iv_bg = (ImageView) rootView.findViewById(R.id.iv_bg);
			iv_bg.setImageDrawable(null);
			// iv_bg must be assigned first, since BG clears it and then loads into it.
			BG(17, 24);
			list = (ListView) rootView.findViewById(R.id.list);
			list.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			// Each key is languageID, an underscore, selectedSeason, then the field suffix; for
			// languageID "1" and season "Season 2" the first key is "1_Season
			// 2_radio_country_name". Any exception here leaves the list without an adapter.
			adapter = new ListViewAdapter_Schedule_TV_Radio(
					getActivity(),
					utils.loadArray(getActivity(), languageID + "_"
							+ selectedSeason + "_radio_country_name"),
					utils.loadArray(getActivity(), languageID + "_"
							+ selectedSeason + "_radio_channel_name"),
					utils.loadArray(getActivity(), languageID + "_"
							+ selectedSeason + "_radio_fr_day"),
					utils.loadArray(getActivity(), languageID + "_"
							+ selectedSeason + "_radio_fr_time"),
					utils.loadArray(getActivity(), languageID + "_"
							+ selectedSeason + "_radio_rp1_day"),
					utils.loadArray(getActivity(), languageID + "_"
							+ selectedSeason + "_radio_rp1_time"),
					utils.loadArray(getActivity(), languageID + "_"
							+ selectedSeason + "_radio_rp2_day"),
					utils.loadArray(getActivity(), languageID + "_"
							+ selectedSeason + "_radio_rp2_time"));

			list.setAdapter(adapter);

		} catch (Exception e) {
		}

		return rootView;
	}

	/**
	 * n runs from min to max inclusive: BG(17, 24) draws nextInt(8) plus 17, giving 17 to 24. The
	 * old image is cleared before the new load.
	 */
	public void BG(int min, int max) {

		Random r = new Random();
		int n = r.nextInt(max + 1 - min) + min;
		Utilities.Log(n + "");
		clear();

		Picasso.with(getActivity()).load(Constants.url_bg + n + ".jpg")
				.into(iv_bg);
	}

	@Override
	public void onDestroy() {

		// Destroying the fragment also finishes its host activity.
		super.onDestroy();
		clear();
		getActivity().finish();
	}

	public void clear() {

		iv_bg.setImageDrawable(null);

	}
}
