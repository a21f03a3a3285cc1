/*
 * Shows a searchable list of media items as rows with name, artist, duration, a Picasso thumbnail,
 * a five-star rating read from stored data and a red highlight on the current song. The
 * constructor copies the items into originalList and filteredList. songFilter matches queries
 * against originalList, and publishResults swaps filteredList and rebuilds the adapter's own list.
 * getView binds each row from filteredList by position. Each row's overflow menu can share the
 * song, hand a delete to the ListAdapterListener, or pause playback and open the video player. The
 * static session is set in getView and read by share().
 */
package com.sydenex.cokestudiopk.song_helper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.sydenex.cokestudiopk.ActivityLogin;
import com.sydenex.cokestudiopk.ActivityVideoPlayer;
import com.sydenex.cokestudiopk.Fragment_DL;
import com.sydenex.cokestudiopk.R;
import com.sydenex.cokestudiopk.SessionManager;
import com.sydenex.cokestudiopk.song_helper.controls.ControlsDL;
import com.sydenex.cokestudiopk.song_helper.util.MediaItemDL;
import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyCustomAdapterDL extends ArrayAdapter<MediaItemDL> {

    /**
     * Static, so every instance shares it; getView builds a new SessionManager on each call, and
     * share() relies on that having happened before a menu click.
     */
    Context context; public static SessionManager session;
    /**
     * Rows are bound from this list by position. After a search it holds only the matches.
     */
    private ArrayList<MediaItemDL> filteredList = new ArrayList<MediaItemDL>();
    /**
     * The full, unfiltered set, which filtering only reads, so clearing a query can always restore
     * every item.
     */
    private ArrayList<MediaItemDL> originalList;
    private  MyCustomAdapterDL.songFilter filter;
    /**
     * Receives delete requests from the row menu.
     */
    private ListAdapterListener mListener;

    public MyCustomAdapterDL(Context context, int textViewResourceId, ArrayList<MediaItemDL> songsList, ListAdapterListener listAdapterListener) {
        // super() receives the caller's list, while filteredList and originalList get their own
        // copies of its items.
        super(context, textViewResourceId, songsList);
        this.filteredList.addAll(songsList);
        //we make a copy of the original list to be used later
        this.originalList = new ArrayList<MediaItemDL>();
        this.originalList.addAll(songsList);
        this.context=context;
        this.mListener = listAdapterListener;
    }


    /**
     * Creates one songFilter the first time it is asked for and returns that same instance
     * afterwards.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new MyCustomAdapterDL.songFilter();
        }
        return filter;
    }

    /**
     * Android runs performFiltering off the main thread and then delivers its result to
     * publishResults on the main thread.
     */
    private class songFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercasing the query here makes the later contains() checks case-insensitive,
            // because names and artists are lowercased too.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            if(constraint != null && constraint.toString().length() > 0)
            {
                ArrayList<MediaItemDL> filteredItems = new ArrayList<MediaItemDL>();

                // Every item in originalList is tested. For example, the query "Ali" becomes "ali"
                // and keeps an item whose artist contains "Ali", even if its name does not.
                for(int i = 0, l = originalList.size(); i < l; i++)
                {
                    MediaItemDL c = originalList.get(i);
                    Log.d("LOG", c.toString());
                    // match on the song name or the artist's name
                    if(c.getName().toString().toLowerCase().contains(constraint) || c.getArtist().toString().toLowerCase().contains(constraint)) {
                        filteredItems.add(c);
                    }
                }

                result.count = filteredItems.size();
                result.values = filteredItems;
            }
            else
            {
                // An empty query returns the originalList object itself, so publishResults puts
                // back every item in its original order.
                synchronized(this)
                {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,FilterResults results) {

            // After an empty query this becomes the very object held in originalList, not a copy.
            // getView() indexes filteredList, so it must hold the same items in the same order as
            // the adapter's own list or row positions drift.
            filteredList = (ArrayList<MediaItemDL>)results.values;
            notifyDataSetChanged();
            // clear() and add() rebuild the list handed to super(), which is what getCount()
            // reads. filteredList and originalList are separate copies, so they are not emptied by
            // this.
            clear();
            for(int i = 0, l = filteredList.size(); i < l; i++)
                add(filteredList.get(i));
            notifyDataSetInvalidated();
        }

    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder  {
        TextView tv_name;
        TextView tv_duration;
        TextView tv_artist;
        ImageView iv_song_thumb;
        ImageView iv_star_1;
        ImageView iv_star_2;
        ImageView iv_star_3;
        ImageView iv_star_4;
        ImageView iv_star_5;
        ImageView iv_more;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new SessionManager replaces the shared static one on every row bind.
        session = new SessionManager(context);

        Log.v("ConvertView", String.valueOf(position));
        // position counts rows of the current filtered list, not of originalList.
        final MediaItemDL song = filteredList.get(position);
        final MyCustomAdapterDL.ViewHolder holder;

        // A row is inflated only when the ListView has no recycled view to offer. Otherwise the
        // holder saved in its tag is reused.
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.custom_list_dl, null);

            holder = new MyCustomAdapterDL.ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.tv_artist = (TextView) convertView.findViewById(R.id.tv_song_artist);
            holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_song_duration);
            holder.iv_song_thumb = (ImageView) convertView.findViewById(R.id.iv_song_thumb);
            holder.iv_star_1 = (ImageView) convertView.findViewById(R.id.iv_star1);
            holder.iv_star_2 = (ImageView) convertView.findViewById(R.id.iv_star2);
            holder.iv_star_3 = (ImageView) convertView.findViewById(R.id.iv_star3);
            holder.iv_star_4 = (ImageView) convertView.findViewById(R.id.iv_star4);
            holder.iv_star_5 = (ImageView) convertView.findViewById(R.id.iv_star5);
            holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_arrowz);
            convertView.setTag(holder);

        } else {
            holder = (MyCustomAdapterDL.ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(song.getName());
        holder.tv_artist.setText(song.getArtist());
        holder.tv_duration.setText(song.getDuration());

        // The listener is set again on every bind, so a recycled row's button acts on this row's
        // song and position, not on an earlier one.
        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(context, v);
                //inflating menu from xml resource
                popup.inflate(R.menu.popup_menu_dl);
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem _menuItem) {

                        switch (_menuItem.getItemId()) {

                            case R.id.item_share:

                                Log.d("TAG", song.getShareMsg());
                                share(song.getShareMsg(), song.getArtist(), song.getName(), song.getVideo(), song.getDownload(), song.getAudio());
                                return true;
                            case R.id.item_delete:
                                // The index passed on is the row's position in the currently shown
                                // list, which may be filtered.
                                mListener.onClickAtOKButton(position);
                                return true;
                            case R.id.item_video:

                                Log.d("TAG", song.getVideo());

                                // Playback is paused before the video activity starts. Any
                                // exception is caught, and the item is still reported as handled.
                                try {
                                    ControlsDL.pauseControl(context);
                                    Intent intent = new Intent(context, ActivityVideoPlayer.class);
                                    intent.putExtra("key_video", song.getVideo());
                                    context.startActivity(intent);
                                }catch (Exception e){}
                                return true;
                        }
                        return false;
                    }
                });
            }
        });

        //this is customize color of the selected song
        if(song.getName().equalsIgnoreCase(Fragment_DL.currSongDL)){
            // The name is matched case-insensitively against the current song held in Fragment_DL.
            // The white branch matters because a recycled row may still be red from an earlier
            // song.
            holder.tv_name.setTextColor(Color.RED);
        }else{
            holder.tv_name.setTextColor(Color.WHITE);
        }


        // The stored value for the song's code sets how many stars turn red, counting from the
        // first. For example, "3" gives stars 1 to 3 red and stars 4 and 5 white. The value is
        // looked up again for each branch tested.
        if (Utilities.loadData(context,song.getCode()).equals("1")){
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }else if (Utilities.loadData(context,song.getCode()).equals("2")){
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }else if (Utilities.loadData(context,song.getCode()).equals("3")){
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }else if (Utilities.loadData(context,song.getCode()).equals("4")){
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }else if (Utilities.loadData(context,song.getCode()).equals("5")){
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_red);
        }else {
            // Any value other than "1" to "5" leaves all five stars white.
            holder.iv_star_1.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }

        //load the thumbnail with Picasso
        Picasso.with(getContext()).load(song.getThumb()).into(holder.iv_song_thumb);

        return convertView;

    }

    /**
     * Works only when the session reports a login. It fills the placeholders in shareMsg with song
     * and app details and offers the text through a system chooser for ACTION_SEND.
     */
    private void share(String shareMsg, String artist, String sTitle, String sVideo, String sDownload, String sAudio){

        if(session.isLoggedIn()){
            try {
                String shareBodyText = shareMsg;
                shareBodyText = shareBodyText.replace("{artist_name}", artist);
                shareBodyText = shareBodyText.replace("{song_title}", sTitle);
                shareBodyText = shareBodyText.replace("{app_url}", "http://share-link.example/app");
                shareBodyText = shareBodyText.replace("{app_name}", "Coke Studio Africa");
                shareBodyText = shareBodyText.replace("{video}", sVideo);
                shareBodyText = shareBodyText.replace("{mp3}", sDownload);

                shareBodyText = shareBodyText.replace("{audio}", "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/" + sAudio.split("/")[4]);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);

                context.startActivity(Intent.createChooser(shareIntent, "Share Coke Studio Africa Song"));
            }catch (Exception e){}
        }else {
            // Without a login, a dialog is shown instead, pointing to ActivityLogin.
            Utilities.loginDialog(context, "You must be logged in!", ActivityLogin.class);
        }
    }

    /**
     * Implemented by the adapter's owner, which gets the row position when Delete is chosen in the
     * menu.
     */
    public interface ListAdapterListener {
        void onClickAtOKButton(int index);
    }
}
