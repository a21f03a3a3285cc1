/*
 * Loads eight parallel schedule arrays for the language and season read through
 * FragmentActivity_Schedule.context, filters them in two passes down to the rows of one country,
 * and passes the filtered copies to ListViewAdapter_Schedule_TV_Radio. A random background from
 * images 17 to 24 is loaded behind the list, and destroying the fragment finishes its host
 * activity.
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

/**
 * TV schedule for the stored language and season, limited to
 * FragmentActivity_Schedule.ScheduleCountryName.
 */
public class Fragment_Schedule_TV extends Fragment {

	Utilities utils = new Utilities(getActivity());
	String languageID, selectedSeason;
	ListView list;
	ListViewAdapter_Schedule_TV_Radio adapter;
	ImageView iv_bg = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Both values form the prefix of every array key below and need
		// FragmentActivity_Schedule.context set beforehand.
		languageID = Utilities.loadData(FragmentActivity_Schedule.context,
				"lang_id");
		selectedSeason = Utilities.loadData(
				FragmentActivity_Schedule.context, "season_select");
		View rootView = inflater.inflate(R.layout.fragment_schedule, container,
				false);

		try {
			iv_bg = (ImageView) rootView.findViewById(R.id.iv_bg);
			iv_bg.setImageDrawable(null);
			BG(17, 24);
			list = (ListView) rootView.findViewById(R.id.list);
			list.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

			// These eight arrays are parallel. Each must be at least as long as arr_country_n,
			// because the copy below indexes them all with i.
			String arr_country_n[] = utils.loadArray(
					FragmentActivity_Schedule.context, languageID + "_"
							+ selectedSeason + "_tv_country_name");

			// Keys follow languageID, underscore, selectedSeason, then the field suffix, e.g.
			// "1_Season 2_tv_channel_name" for languageID "1" and season "Season 2".
			String arr_ch_n[] = utils.loadArray(
					FragmentActivity_Schedule.context, languageID + "_"
							+ selectedSeason + "_tv_channel_name");

			String arr_fr_dd[] = utils.loadArray(
					FragmentActivity_Schedule.context, languageID + "_"
							+ selectedSeason + "_tv_fr_day");
			String arr_fr_tt[] = utils.loadArray(
					FragmentActivity_Schedule.context, languageID + "_"
							+ selectedSeason + "_tv_fr_time");

			String arr_rp1_dd[] = utils.loadArray(
					FragmentActivity_Schedule.context, languageID + "_"
							+ selectedSeason + "_tv_rp1_day");
			String arr_rp1_tt[] = utils.loadArray(
					FragmentActivity_Schedule.context, languageID + "_"
							+ selectedSeason + "_tv_rp1_time");

			String arr_rp2_dd[] = utils.loadArray(
					FragmentActivity_Schedule.context, languageID + "_"
							+ selectedSeason + "_tv_rp2_day");
			String arr_rp2_tt[] = utils.loadArray(
					FragmentActivity_Schedule.context, languageID + "_"
							+ selectedSeason + "_tv_rp2_time");

			// Keep only the entries for the selected country
			int count = 0;
			// The first pass only counts matches, so the output arrays can be sized exactly. For
			// arr_country_n = [PK, IN, pk] with "PK" selected, count is 2. equalsIgnoreCase returns
			// false for a null argument, so an unset country matches nothing.
			for (int i = 0; i < arr_country_n.length; i++) {
				if (arr_country_n[i]
						.equalsIgnoreCase(FragmentActivity_Schedule.ScheduleCountryName))

				{
					count++;
				}
			}

			String arr_country[] = new String[count];
			String arr_ch_name[] = new String[count];
			String arr_fr_dd1[] = new String[count];
			String arr_fr_tt1[] = new String[count];
			String arr_rp1_dd1[] = new String[count];
			String arr_rp1_tt1[] = new String[count];
			String arr_rp2_dd1[] = new String[count];
			String arr_rp2_tt1[] = new String[count];

			// Copies matching rows in their original order; ix advances only on a match and ends
			// equal to count. With [PK, IN, pk] and "PK" selected, rows 0 and 2 land at 0 and 1,
			// each keeping its own letter case.
			int ix = 0;
			for (int i = 0; i < arr_country_n.length; i++) {
				if (arr_country_n[i]
						.equalsIgnoreCase(FragmentActivity_Schedule.ScheduleCountryName))

				{
					arr_country[ix] = arr_country_n[i];
					arr_ch_name[ix] = arr_ch_n[i];
					arr_fr_dd1[ix] = arr_fr_dd[i];
					arr_fr_tt1[ix] = arr_fr_tt[i];
					arr_rp1_dd1[ix] = arr_rp1_dd[i];
					arr_rp1_tt1[ix] = arr_rp1_tt[i];
					arr_rp2_dd1[ix] = arr_rp2_dd[i];
					arr_rp2_tt1[ix] = arr_rp2_tt[i];
					ix++;
				}
			}

			// If nothing matched, the arrays are empty and the list shows no rows. Any exception
			// above, such as a missing array or a short parallel array, skips setAdapter, so the
			// list stays empty.
			adapter = new ListViewAdapter_Schedule_TV_Radio(getActivity(),
					arr_country, arr_ch_name, arr_fr_dd1, arr_fr_tt1,
					arr_rp1_dd1, arr_rp1_tt1, arr_rp2_dd1, arr_rp2_tt1);

			list.setAdapter(adapter);

		} catch (Exception e) {
		}

		return rootView;
	}

	/**
	 * n runs from min to max inclusive: BG(17, 24) draws nextInt(8) plus 17. Picasso is given
	 * FragmentActivity_Schedule.context rather than getActivity().
	 */
	public void BG(int min, int max) {

		Random r = new Random();
		int n = r.nextInt(max + 1 - min) + min;
		Utilities.Log(n + "");
		clear();

		Picasso.with(FragmentActivity_Schedule.context)
				.load(Constants.url_bg + n + ".jpg").into(iv_bg);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Drops the background and then finishes the host activity too.
		clear();

		getActivity().finish();
	}

	public void clear() {

		iv_bg.setImageDrawable(null);

	}
}
