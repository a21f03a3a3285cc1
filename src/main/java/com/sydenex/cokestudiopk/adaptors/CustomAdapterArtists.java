/*
 * Feeds a ListView with one row per artist, taking the name, thumbnail source and description for
 * each position from three parallel arrays. The row count comes from name, so thumb and desc must
 * each hold at least as many entries. getView builds the row and hands the thumbnail source to
 * Glide.
 */
package com.sydenex.cokestudiopk.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydenex.cokestudiopk.R;

public class CustomAdapterArtists extends BaseAdapter {

    Context context;
    String[] name;
    String[] thumb;
    String[] desc;
    /**
     * This field is static, so every instance shares it, and each new adapter replaces it with the
     * inflater of its own context.
     */
    private static LayoutInflater inflater;

    public CustomAdapterArtists(Context context, String[] name, String[] thumb, String[] desc) {
        this.context = context;
        this.name = name;
        this.thumb = thumb;
        this.desc = desc;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return name.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId both return the position itself, here as a boxed Integer and below
        // as a long.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class Holder {
        TextView tv_name;
        TextView tv_desc;
        ImageView iv_thumb;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        // With a null root, the row's own layout_ attributes get no parent to apply to. The passed
        // view is not reused, so every call inflates a new row.
        final View rowView = inflater.inflate(R.layout.row_lv_artists, null);

        holder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);
        holder.tv_desc = (TextView) rowView.findViewById(R.id.tv_desc);
        holder.iv_thumb = (ImageView) rowView.findViewById(R.id.iv_thumb);

        holder.tv_name.setText(name[position]);
        holder.tv_desc.setText(desc[position]);

        // Glide loads the image at thumb[position] into the row's ImageView after this method has
        // already returned the row.
        Glide.with(context).load(thumb[position]).into(holder.iv_thumb);

        return rowView;
    }


}
