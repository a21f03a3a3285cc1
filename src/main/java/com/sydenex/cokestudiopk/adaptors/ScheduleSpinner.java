/*
 * Adapts a string array to a Spinner. Count, item and ID all come from the array index, and every
 * getView call inflates a fresh text row.
 */
package com.sydenex.cokestudiopk.adaptors;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydenex.cokestudiopk.R;

/**
 * Spinner adapter for the schedule's countries: row i shows countryNames[i]. The schedule screen
 * passes null for the flags, and no row shows one.
 */
public class ScheduleSpinner extends BaseAdapter {
    String[] countryNames;
    LayoutInflater inflater;

    public ScheduleSpinner(Activity activity, int[] flags, String[] countryNames) {
        this.countryNames = countryNames;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // The array is kept by reference, not copied, so later changes to it appear after
        // notifyDataSetChanged.
        return countryNames.length;
    }

    @Override
    public Object getItem(int i) {
        return countryNames[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs run from 0 to length - 1 and follow the array
        // order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the drop-down uses the same row.
        TextView row = (TextView) inflater.inflate(R.layout.row_spinner_country, viewGroup, false);
        row.setText(countryNames[i]);
        return row;
    }
}
