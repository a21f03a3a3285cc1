/*
 * Binds a list of MediaItemDL songs into custom_list rows: name, artist and duration as text, plus
 * a Picasso-loaded thumbnail. The adapter keeps its own reference to the list it gave ArrayAdapter
 * and reads rows from it by position. It caches each inflated row's child views in a ViewHolder
 * tagged on the row, so recycled rows skip the lookups.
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
import com.sydenex.cokestudiopk.song_helper.util.MediaItemDL;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterDL extends ArrayAdapter<MediaItemDL> {

    ArrayList<MediaItemDL> listOfSongs;
    Context context;
    LayoutInflater inflator;
    ViewHolder holder;
    // view lookup cache stored in tag


    public CustomAdapterDL(Context context, int textViewResourceId,
                         ArrayList<MediaItemDL> listOfSongs) {
        super(context, textViewResourceId, listOfSongs);
        this.listOfSongs = listOfSongs;
        this.context = context;
        inflator = LayoutInflater.from(context);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // check if the view already exists
        // if so, no need to inflate and finadctViewById again!
        if (convertView == null) {

            // Inflating against the parent with attachToRoot false gives the row layout params
            // suited to the list, while leaving it to the list to attach the row itself.
            convertView = inflator.inflate(R.layout.custom_list, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.tv_artist = (TextView) convertView.findViewById(R.id.tv_song_artist);
            holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_song_duration);
            holder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_song_thumb);


            convertView.setTag(holder);


        } else {
            // A recycled row was built by the branch above, so its tag holds the ViewHolder set
            // there.
            holder = (ViewHolder) convertView.getTag();
        }

        MediaItemDL m = listOfSongs.get(position);
        holder.tv_name.setText(m.getName());
        holder.tv_artist.setText(m.getArtist());
        holder.tv_duration.setText(m.getDuration());

        Picasso.with(context).load(m.getThumb()).into(holder.iv_thumb);


        return convertView;
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_artist;
        TextView tv_duration;
        ImageView iv_thumb;

    }


}
