/*
 * Binds a list of MediaItem songs into list rows built from the custom_list layout, showing name,
 * artist, duration and a thumbnail loaded by Picasso. New rows are inflated once, and their child
 * views are cached in a ViewHolder stored as the row's tag. Recycled rows reuse that holder and
 * are simply rebound to the song at the requested position.
 */
package com.sydenex.cokestudiopk.song_helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydenex.cokestudiopk.R;
import com.sydenex.cokestudiopk.song_helper.util.MediaItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<MediaItem> {

    ArrayList<MediaItem> listOfSongs;
    Context context;
    LayoutInflater inflater;
    ViewHolder holder;
    // view lookup cache stored in tag


    public CustomAdapter(Context context, int textViewResourceId,
                         ArrayList<MediaItem> listOfSongs) {
        super(context, textViewResourceId, listOfSongs);
        // getView indexes this list directly, while the row count comes from ArrayAdapter, which
        // was handed the same list object, so both describe the same songs.
        this.listOfSongs = listOfSongs;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // check if the view already exists
        // if so, no need to inflate and finadctViewById again!
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.custom_list, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.tv_artist = (TextView) convertView.findViewById(R.id.tv_song_artist);
            holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_song_duration);
            holder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_song_thumb);


            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaItem m = listOfSongs.get(position);
        holder.tv_name.setText(m.getName());
        holder.tv_artist.setText(m.getArtist());
        holder.tv_duration.setText(m.getDuration());

        // Picasso replaces any pending load on a recycled ImageView, so a slower thumbnail for an
        // older row does not arrive late on this one.
        Picasso.with(context).load(m.getThumb()).into(holder.iv_thumb);


        return convertView;
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_artist;
        ImageView iv_thumb;
        TextView tv_duration;
    }


}
