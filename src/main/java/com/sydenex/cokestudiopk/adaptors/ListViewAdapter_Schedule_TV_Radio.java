/*
 * Feeds a ListView with one schedule row per channel. It fills the country, channel, day and time
 * text views from parallel arrays at the same position. The row count comes from channel_name, so
 * country_name, fresh_ep_day and fresh_ep_time must be at least that long, or getView throws at
 * the first missing index.
 */
package com.sydenex.cokestudiopk.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydenex.cokestudiopk.R;

public class ListViewAdapter_Schedule_TV_Radio extends BaseAdapter {
    Context context;
    String[] country_name;
    String[] channel_name;
    String[] fresh_ep_day;
    String[] fresh_ep_time;
    String[] repeat1_day;
    String[] repeat1_time;
    String[] repeat2_day;
    String[] repeat2_time;
    LayoutInflater inflater;

    public ListViewAdapter_Schedule_TV_Radio(Context context,
                                             String[] country_name, String[] channel_name,
                                             String[] fresh_ep_day,
                                             String[] fresh_ep_time,
                                             String[] repeat1_day,
                                             String[] repeat1_time,
                                             String[] repeat2_day,
                                             String[] repeat2_time) {
        super();
        this.context = context;
        this.country_name = country_name;
        this.channel_name = channel_name;
        this.fresh_ep_day = fresh_ep_day;
        this.fresh_ep_time = fresh_ep_time;
        this.repeat1_day = repeat1_day;
        this.repeat1_time = repeat1_time;
        this.repeat2_day = repeat2_day;
        this.repeat2_time = repeat2_time;

    }

    @Override
    public int getCount() {
        return channel_name.length;
    }

    @Override
    public Object getItem(int position) {
        // This returns no item object, and getItemId gives 0 for every position, so nothing looked
        // up through these two methods tells rows apart.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // The inflater is fetched again on every call and kept in the field.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tv_country_name, tv_channel_name, tv_day,
                tv_time;

        // Passing parent with false lets the row take its layout parameters from the list, while
        // the ListView itself attaches the row. The view argument is not reused, so each call
        // inflates a new row.
        View viewchild = inflater.inflate(R.layout.row_lv_schedule_new,
                parent, false);

        tv_country_name = (TextView) viewchild.findViewById(R.id.tv_country_name);
        tv_channel_name = (TextView) viewchild.findViewById(R.id.tv_channel_name);
        tv_day = (TextView) viewchild.findViewById(R.id.tv_day);
        tv_time = (TextView) viewchild.findViewById(R.id.tv_time);

        tv_country_name.setText(country_name[position]);
        tv_channel_name.setText(channel_name[position]);

        // The day and time views show the fresh episode day and time for this position.
        tv_day.setText(fresh_ep_day[position]);
        tv_time.setText(fresh_ep_time[position]);


        return viewchild;
    }
}
