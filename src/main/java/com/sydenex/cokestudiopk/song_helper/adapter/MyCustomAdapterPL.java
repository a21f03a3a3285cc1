/*
 * Shows a searchable list of playlist songs, each row with name, artist, duration, thumbnail, a
 * five-star rating read from stored data and a progress wheel for a running download. getView
 * binds a MediaItemPL from filteredList into a row backed by a ViewHolder and wires a popup menu
 * whose items download, remove, share or open the video. Downloads go through the system
 * DownloadManager and are then recorded in the downloads database, while removal is passed to the
 * ListAdapterListener with the row position. The progress wheel reads the shared static maps
 * Fragment_PL.dlIds and Constants.dlProgress. songFilter matches the query against name and artist
 * in originalList and swaps the result into filteredList and the adapter's own storage.
 */
package com.sydenex.cokestudiopk.song_helper.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.sydenex.cokestudiopk.ActivityLogin;
import com.sydenex.cokestudiopk.ActivityVideoPlayer;
import com.sydenex.cokestudiopk.Fragment_PL;
import com.sydenex.cokestudiopk.R;
import com.sydenex.cokestudiopk.SessionManager;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Downloads;
import com.sydenex.cokestudiopk.db_helper.Class_Downloads_Item;
import com.sydenex.cokestudiopk.db_helper.Class_Playlist_Item;
import com.sydenex.cokestudiopk.song_helper.controls.ControlsPL;
import com.sydenex.cokestudiopk.song_helper.util.MediaItemPL;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * List adapter for playlist rows. It keeps two copies of the songs: originalList is the fixed
 * source for filtering, and filteredList is what getView shows. Row actions are download, remove,
 * share and play video. Removal is handed back through ListAdapterListener.
 */
public class MyCustomAdapterPL extends ArrayAdapter<MediaItemPL> {
    /**
     * Receives the row position when the remove item is chosen; the adapter itself does not delete
     * the song from any list.
     */
    private ListAdapterListener mListener;
    private ArrayList<MediaItemPL> originalList;
    /**
     * Starts empty so the constructor can fill it with addAll; publishResults later replaces this
     * reference with the list the filter produced.
     */
    private ArrayList<MediaItemPL> filteredList = new ArrayList<MediaItemPL>();
    private songFilter filter;
    Context context;
    /**
     * Static and reassigned on each getView call; share and the download item read it to check
     * login, so they use the SessionManager built by the latest bind.
     */
    public static SessionManager session;
    String share_msg;
    /**
     * position is the index in filteredList of the row whose menu was opened, captured when that
     * row was bound.
     */
    public interface ListAdapterListener{
        void onClickAtOKButton(int position);

    }

    // Constructor
    public MyCustomAdapterPL(Context context, int resource, ArrayList<MediaItemPL> songsList, ListAdapterListener myObj){
        // The superclass keeps songsList itself as its storage, so the clear and add calls in
        // publishResults change the caller's list as well.
        super(context, resource, songsList);
        // These are copies of songsList, not aliases, so filtering replaces filteredList without
        // touching the list the caller passed in.
        this.filteredList.addAll(songsList);
        originalList = new ArrayList<MediaItemPL>();
        originalList.addAll(filteredList);
        this.context=context;
        mListener = myObj;
    }

    @Override
    public Filter getFilter(){
        if(filter ==null)
            filter =new songFilter();

        return filter;
    }


    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A new SessionManager is built for every row bind and stored in the static field.
        session = new SessionManager(context);
        Log.v("ConvertView", String.valueOf(position));
        final ViewHolder holder;
        // position indexes filteredList, not the superclass storage; the two hold the same songs
        // after the constructor and after each publishResults.
        final MediaItemPL song = filteredList.get(position);

        // A row is inflated only when no recycled view is given, so the view lookups and the wheel
        // poller below are set up once per inflated view, not once per bind.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the layout params of the row's root are not applied by the list.
            convertView = vi.inflate(R.layout.custom_list_pl, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.tv_artist = (TextView) convertView.findViewById(R.id.tv_song_artist);
            holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_song_duration);
            holder.iv_song_thumb = (ImageView) convertView.findViewById(R.id.iv_song_thumb);
            holder.circle = (CircularProgressView)convertView.findViewById(R.id.progress_view);
            holder.id = position;
            holder.iv_star_1 = (ImageView) convertView.findViewById(R.id.iv_star1);
            holder.iv_star_2 = (ImageView) convertView.findViewById(R.id.iv_star2);
            holder.iv_star_3 = (ImageView) convertView.findViewById(R.id.iv_star3);
            holder.iv_star_4 = (ImageView) convertView.findViewById(R.id.iv_star4);
            holder.iv_star_5 = (ImageView) convertView.findViewById(R.id.iv_star5);
            holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_arrowz);

            // Refresh the download progress wheel every 300 ms, once per row view.
            // View.findViewById returns the view itself when its own id matches, so this is the same
            // wheel as holder.circle.
            final CircularProgressView mWheel = (CircularProgressView)holder.circle.findViewById(R.id.progress_view);
            mWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Progress is read by the download id of the song the row shows now, 0 when
                    // that song has none. The wheel animates each change, so it is set only then.
                    Long downloadId = Fragment_PL.dlIds.get(holder.code);
                    // For example, if dlIds maps the row's code to 42 and dlProgress maps 42 to
                    // 55.5, the wheel is set to 55.5 on one run and left alone on later runs until
                    // the stored value changes.
                    Float progress = downloadId == null ? null : Constants.dlProgress.get(downloadId);
                    float shown = progress == null ? 0 : progress;
                    if (mWheel.getProgress() != shown)
                        mWheel.setProgress(shown);
                    // Each run schedules the next one on the wheel, so the wheel is re-read every
                    // 300 ms until the list leaves the window.
                    mWheel.postDelayed(this, 300);
                }
            }, 300);

            // The holder is stored as the tag so a recycled view reaches its child views and song
            // code without new findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // code is set on every bind, new or recycled, so the poller created for the first song
        // follows whichever song the view shows now.
        holder.code = song.getCode();


        holder.tv_name.setText(song.getName());
        holder.tv_artist.setText(song.getArtist());
        holder.tv_duration.setText(song.getDuration());

        // A new listener is set on each bind; it captures this call's song and position, so a
        // recycled view acts on the song it currently shows.
        holder.iv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.inflate(R.menu.popup_menu_pl);
                popupMenu.show();

                // The menu item at index 2 is hidden when the download link text is shorter than
                // 10 characters; String.valueOf turns a null link into "null", whose 4 characters
                // also hide it.
                if(String.valueOf(song.getDownload()).length() < 10){
                    popupMenu.getMenu().getItem(2).setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.item_download:
                                Log.d("TAG", song.getDownload());
                                // When not logged in, the download item does nothing and still
                                // returns true, so the click counts as handled.
                                if (session.isLoggedIn()) {
                                    // This is the same place file_download asks DownloadManager to
                                    // write to: a dot-prefixed folder under the external storage
                                    // root, with the song name plus ".mp3" as the file name.
                                    File root = new File(Environment.getExternalStorageDirectory(), "."+ Constants.folderName);
                                    final File file = new File(root, song.getName() + ".mp3");
                                    if(file.exists()) {
                                        final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        // Not cancelable, so the back key does not close it; only
                                        // the two buttons do.
                                        dialog.setCancelable(false);
                                        dialog.setContentView(R.layout.custom_dialog);
                                        TextView brandTitle = (TextView) dialog.findViewById(R.id.tv_exit_msg);
                                        brandTitle.setText("Song already downloaded! Do you want to overwrite?");
                                        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                                        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();

                                            }
                                        });

                                        btn_ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The existing file is deleted first, so the new
                                                // download is written to a path that is free again.
                                                file.delete();
                                                dialog.dismiss();
                                                file_download(song.getCode(),song.getName(),song.getArtist(), song.getDuration(),song.getThumb(),song.getBG(),song.getAudio(),song.getVideo(),song.getDownload(), song.getLyrics(), song.getShareMsg() );
                                                Utilities.Log(song.getDownload());
                                            }
                                        });
                                        dialog.show();
                                    }
                                    else {
                                        // With no file on disk the download is queued at once,
                                        // without asking.
                                        file_download(song.getCode(), song.getName(), song.getArtist(), song.getDuration(), song.getThumb(), song.getBG(), song.getAudio(), song.getVideo(), song.getDownload(), song.getLyrics(), song.getShareMsg());
                                    }

                                }

                                return true;

                            case R.id.item_rem_playlist:
                                // Only the position is passed on; neither filteredList nor the
                                // adapter storage is changed here.
                                mListener.onClickAtOKButton(position);
                                return true;

                            case R.id.item_share:
                                Log.d("TAG", song.getShareMsg());
                                // The share item has no login check of its own; share performs it.
                                share(song.getShareMsg(),song.getArtist(), song.getName(), song.getVideo(), song.getDownload(), song.getAudio());
                                return true;

                            case R.id.item_video:
                                Log.d("TAG", song.getVideo());
                                // Audio playback is paused before the video screen opens; an
                                // exception from either step is dropped and the item still returns
                                // true.
                                try {
                                    ControlsPL.pauseControl(context);
                                    Intent i = new Intent(context, ActivityVideoPlayer.class);
                                    i.putExtra("key_video",song.getVideo());
                                    context.startActivity(i);
                                }catch (Exception e){

                                }
                                return true;

                            default:
                                return false;
                        }
                    }
                });

            }
        });


        // Both branches set a colour because a recycled view keeps the colour of the song it
        // showed before.
        if (song.getName().equalsIgnoreCase(Fragment_PL.currSongPL)) {
            holder.tv_name.setTextColor(Color.RED);
        }
        else {
            holder.tv_name.setTextColor(Color.WHITE);
        }

        // The stored rating for the song code is compared as text from "1" to "5"; that many stars
        // turn red from the left and the rest white, and any other value shows all white. For
        // example "3" gives red, red, red, white, white. loadData is called again in each else-if,
        // up to five times per bind.
        if (Utilities.loadData(context, song.getCode()).equals("1")){
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }

        else if (Utilities.loadData(context, song.getCode()).equals("2")){
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }

        else if (Utilities.loadData(context, song.getCode()).equals("3")){
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }

        else if (Utilities.loadData(context, song.getCode()).equals("4")){
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }

        else if (Utilities.loadData(context, song.getCode()).equals("5")){
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_red);
        }

        else {
            holder.iv_star_1.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }

        // Picasso loads the thumbnail asynchronously; a new load into the same ImageView replaces
        // the earlier request for it, so a recycled row ends with this song's image.
        Picasso.with(getContext()).load(song.getThumb()).into(holder.iv_song_thumb);


        return convertView;
    }


    /**
     * Fills the placeholders in the song's share template and opens a share chooser with the
     * resulting plain text, or asks the user to log in first.
     */
    private void share(String msg, String artistName, String title, String video, String mp3, String audio) {
        if (session.isLoggedIn()) {
            try {
                msg = msg.replace("{artist_name}", artistName).replace("{song_title}", title).replace("{app_url}", "http://share-link.example/app").replace("{app_name}", "Coke Studio Africa")
                        .replace("{video}", video).replace("{mp3}", mp3).replace("{audio}", "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/" + audio.split("/") [4]);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, msg);
                context.startActivity(Intent.createChooser(i, "Share Coke Studio Africa Song"));
            } catch (Exception e) {

            }
        } else {
            // Logged-out users get a dialog that leads to ActivityLogin instead of the share
            // sheet.
            Utilities.loginDialog(context, "You must be logged in!", ActivityLogin.class);
        }

    }

    /**
     * Queues the download link with DownloadManager and then records the song in the downloads
     * database unless its code is already listed.
     */
    private void file_download(final String code,final String name,final String artist, final String duration,final String thumb,final String BG,final String audio,final String video,final String download, final String lyrics, final String share) {
        DownloadManager downloadManager;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The file is fetched from the download link.
        Uri uri = Uri.parse(download);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi and mobile data are both allowed but roaming is not; the title puts the song name
        // in the download notification.
        request
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Downloading " + name)
                .setDescription("Coke Studio").setDestinationInExternalPublicDir("/." +  Constants.folderName, name + ".mp3");

        // The id returned by enqueue is not kept here, so this method adds nothing to
        // Fragment_PL.dlIds.
        downloadManager.enqueue(request);
        boolean result = true;

        // All stored downloads are read only to collect their codes; codes[i] belongs to
        // songs.get(i).
        Class_DatabaseHandler_Downloads db_vault = new Class_DatabaseHandler_Downloads(context);
        ArrayList<Class_Downloads_Item> songs = db_vault.Get_Songs();
        String[] codes;
        codes = new String[songs.size()];

        for (int jk = 0; jk < songs.size(); jk++) {
            Class_Downloads_Item song = songs.get(jk);
            codes[jk] = song.getSongCode();
        }

        // Only add the song to the download list if its code is not there yet
        // result starts true and becomes false at the first case-insensitive code match. With no
        // stored codes, the song is always added.
        if (codes.length > 0) {
            {
                for (String s : codes) {
                    if (s.equalsIgnoreCase(code)) {
                        result = false;
                        break;
                    }
                    else {
                        result = true;
                    }
                }
            }
        }

        // The database row is added right after the request is queued, before the download has
        // finished.
        if (result) {
            Class_DatabaseHandler_Downloads db_fav=new Class_DatabaseHandler_Downloads(context);
            // The new item carries the eleven values passed in, in the same order.
            db_fav.Add_Song(new Class_Playlist_Item(code,name,artist,duration,thumb,BG,audio,video,download, lyrics, share));
            db_fav.close();
            Utilities.Toast(context,"Song Added in download list");
        }


    }

    /**
     * android.widget.Filter runs performFiltering on a worker thread and publishResults on the
     * main thread.
     */
    private class songFilter extends Filter {
        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The query is lowercased once and each name and artist per song, giving a
            // case-insensitive substring match; for example "ali" matches a song named "Ali Baba"
            // or an artist "Natalia".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if(constraint != null && constraint.toString().length() > 0) {
                ArrayList<MediaItemPL> filteredItems = new ArrayList<MediaItemPL>();

                for(int i = 0, l = originalList.size(); i < l; i++) {
                    MediaItemPL  song = originalList.get(i);
                    Log.d("LOG", song.toString());
                    if(song.getName().toString().toLowerCase().contains(constraint)
                            || song.getArtist().toString().toLowerCase().contains(constraint))
                        filteredItems.add(song);
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            }
            else {
                // An empty query returns originalList itself, so after publishResults filteredList
                // and originalList are the same list object.
                synchronized(this) {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // filteredList is replaced first because getView indexes filteredList. The clear and add
            // calls then rebuild the adapter's own storage so getCount matches the filtered size.
            filteredList = (ArrayList<MediaItemPL> )results.values;
            notifyDataSetChanged();
            clear();
            for(int i = 0, l = filteredList.size(); i < l; i++)
                add(filteredList.get(i));
            // Invalidation after the rebuild makes the list view rebind every row from the new
            // data.
            notifyDataSetInvalidated();
        }
    }
    /**
     * id holds the position at which this row view was first inflated. It is not changed when the
     * view is reused. code is the code of the song the row shows now.
     */
    private class ViewHolder{
        TextView tv_name;
        TextView tv_artist;
        TextView tv_duration;
        /**
         * The wheel that the poller started in getView updates; it belongs to the row view, not to
         * any one song.
         */
        CircularProgressView circle;
        int id;
        String code;
        ImageView iv_song_thumb;
        ImageView iv_more;
        ImageView iv_star_1;
        ImageView iv_star_2;
        ImageView iv_star_3;
        ImageView iv_star_4;
        ImageView iv_star_5;
    }
}
