package com.sydenex.cokestudiopk.adaptors;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydenex.cokestudiopk.R;

/**
 * Spinner adapter for the schedule's countries: row i shows countryNames[i], with flags[i] beside
 * it when flags are given (the schedule screen passes none).
 */
public class ScheduleSpinner extends BaseAdapter {
    Activity activity;
    int[] flags;
    String[] countryNames;
    LayoutInflater inflater;

    public ScheduleSpinner(Activity activity, int[] flags, String[] countryNames) {
        this.activity = activity;
        this.flags = flags;
        this.countryNames = countryNames;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return countryNames.length;
    }

    @Override
    public Object getItem(int i) {
        return countryNames[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the drop-down uses the same row.
        View row = inflater.inflate(R.layout.row_spinner_country, viewGroup, false);
        ImageView icon = (ImageView) row.findViewById(R.id.iv_flag);
        TextView names = (TextView) row.findViewById(R.id.tv_country);
        if (flags != null) {
            icon.setImageResource(flags[i]);
        }
        names.setText(countryNames[i]);
        return row;
    }
}
