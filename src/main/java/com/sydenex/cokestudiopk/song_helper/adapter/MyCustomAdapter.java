/*
 * Shows a searchable song list whose rows carry name, artist, duration, a Picasso thumbnail, five
 * star images chosen from what Utilities.loadData returns for the song code, and a red title when
 * the song is the current one in either songs activity. Search runs through SongFilter, which
 * matches the lowercased query against name or artist in originalList, then swaps filteredList and
 * refills the adapter's own items. Each row's arrow opens a popup menu that adds the song to the
 * playlist database, starts the video player, queues a DownloadManager download recorded in the
 * downloads database, or shares a filled-in text template. Download and share first check
 * session.isLoggedIn.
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
import android.view.Menu;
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
import com.sydenex.cokestudiopk.ActivitySongs;
import com.sydenex.cokestudiopk.ActivitySongsTest;
import com.sydenex.cokestudiopk.ActivityVideoPlayer;
import com.sydenex.cokestudiopk.R;
import com.sydenex.cokestudiopk.SessionManager;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Downloads;
import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.db_helper.Class_Downloads_Item;
import com.sydenex.cokestudiopk.db_helper.Class_Playlist_Item;
import com.sydenex.cokestudiopk.song_helper.controls.Controls;
import com.sydenex.cokestudiopk.song_helper.util.MediaItem;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MyCustomAdapter extends ArrayAdapter<MediaItem> {
    Context context;
    /**
     * Recreated on every getView call; the menu's download branch and share read whichever
     * instance the latest bind left here.
     */
    SessionManager session;
    /**
     * Rows are read from filteredList, so it must hold the same songs in the same order as the
     * adapter's own items.
     */
    private ArrayList<MediaItem> filteredList = new ArrayList<>();
    /**
     * A copy of the list taken in the constructor; every search scans this copy, so songs added to
     * the adapter later are not found by the filter.
     */
    private ArrayList<MediaItem> originalList;
    /**
     * Built lazily by getFilter and then reused, so every search goes through one SongFilter
     * instance.
     */
    private SongFilter filter;
    int temp;

    public MyCustomAdapter(Context context, int textViewResourceId,
                           ArrayList<MediaItem> songsList)  {
        super(context, textViewResourceId, songsList);
        // Both lists start as copies of songsList in the same order, so before any search, entry n
        // of filteredList is item n of the adapter.
        filteredList.addAll(songsList);
        originalList = new ArrayList<>();
        originalList.addAll(songsList);
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new SongFilter();
        return filter;
    }

    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing the query once, with name and artist lowercased below, makes the match
            // case-insensitive: "SKY" becomes "sky".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty query hands back originalList itself, not a copy, so afterwards filteredList
            // and originalList are the same object.
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<MediaItem> filteredItems = new ArrayList<MediaItem>();

                // Scans every song in originalList, not the current filtered list, so narrowing
                // and widening a query both start from the full set.
                for (int i = 0, l = originalList.size(); i < l; i++) {
                    MediaItem song = originalList.get(i);
                    Log.d("LOG", song.toString());
                    // A song is kept when either field contains the query as a substring; for
                    // example, query "sky" keeps name "Blue Sky Song" even when the artist does
                    // not match, and originalList order is preserved.
                    if (song.getName().toString().toLowerCase().contains(constraint) || song.getArtist().toString().toLowerCase().contains(constraint))
                        filteredItems.add(song);


                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    // Clearing the search therefore restores every song in originalList's order.
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread. The adapter's items are then cleared and refilled from
            // filteredList so getCount and the list getView indexes agree again.
            filteredList = (ArrayList<MediaItem>) results.values;
            notifyDataSetChanged();
            clear();
            // With ArrayAdapter's default notify-on-change, clear and each add also post change
            // notifications; the final invalidate follows once the refill is complete.
            for (int i = 0, l = filteredList.size(); i < l; i++)
                add(filteredList.get(i));
            notifyDataSetInvalidated();
        }
    }

    /**
     * Caches the row's child views, including the popup arrow and the five star images, so
     * rebinding a recycled row needs no findViewById calls.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_artist;
        ImageView iv_song_thumb;
        TextView tv_duration;
        ImageView iv_arrowz;
        ImageView iv_star_1;
        ImageView iv_star_2;
        ImageView iv_star_3;
        ImageView iv_star_4;
        ImageView iv_star_5;


    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        session = new SessionManager(context);
        Log.v("ConvertView", String.valueOf(position));

        // The song comes from filteredList rather than getItem, and is final so the listeners
        // below act on this row's song.
        final MediaItem song = filteredList.get(position);

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.custom_list, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.tv_artist = (TextView) convertView.findViewById(R.id.tv_song_artist);
            holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_song_duration);
            holder.iv_song_thumb = (ImageView) convertView.findViewById(R.id.iv_song_thumb);
            holder.iv_star_1 = (ImageView) convertView.findViewById(R.id.iv_star1);
            holder.iv_star_2 = (ImageView) convertView.findViewById(R.id.iv_star2);
            holder.iv_star_3 = (ImageView) convertView.findViewById(R.id.iv_star3);
            holder.iv_star_4 = (ImageView) convertView.findViewById(R.id.iv_star4);
            holder.iv_star_5 = (ImageView) convertView.findViewById(R.id.iv_star5);

            Log.d("TAG", "" + String.valueOf(getItem(position)));

            holder.iv_arrowz = (ImageView) convertView.findViewById(R.id.iv_arrowz);
            // Storing the holder as the tag lets the else branch rebind a recycled row without
            // looking up its views again.
            convertView.setTag(holder);
            Log.d("TAG", "" + convertView.getTag());

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(song.getName());
        holder.tv_artist.setText(song.getArtist());

        // A fresh listener is attached on every bind, replacing the one a recycled row had, so the
        // menu always acts on the song now shown.
        holder.iv_arrowz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                popup.inflate(R.menu.popup_menu);
                popup.show();

                // hide the third menu entry when the song has no usable download link
                if (String.valueOf(song.getDownload()).length() < 10) {
                    // String.valueOf turns a null link into "null", which is four characters, so
                    // that case is hidden too; getItem(2) picks by position, so the download entry
                    // must stay third in popup_menu.
                    Menu menu = popup.getMenu();
                    MenuItem item = menu.getItem(2);
                    item.setVisible(false);

                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_add_playlist:
                                Log.d("TAG", song.getCode());
                                // All eleven song fields are copied into the playlist record;
                                // add_to_playlist skips the insert when the code is already
                                // listed.
                                add_to_playlist(song.getCode(), song.getName(), song.getArtist(), song.getDuration(), song.getThumb(), song.getBG(), song.getAudio(), song.getVideo(), song.getDownload(), song.getLyrics(), song.getShareMsg());
                                return true;
                            case R.id.item_video:
                                Log.d("TAG", song.getVideo());
                                try {
                                    // Controls.pauseControl is called before the video activity
                                    // starts with the video link under key_video; any exception
                                    // from either step is swallowed, and the click still counts as
                                    // handled.
                                    Controls.pauseControl(context);
                                    Intent intent =new Intent(context,ActivityVideoPlayer.class);
                                    intent.putExtra("key_video",song.getVideo());
                                    context.startActivity(intent);

                                } catch (Exception e) {
                                }
                                return true;
                            case R.id.item_download:

                                Log.d("TAG", "DOWNLOAD URL : " + song.getDownload());
                                // Without a login, this branch does nothing visible but still
                                // reports the click as handled.
                                if (session.isLoggedIn()) {

                                    File root = Environment.getExternalStorageDirectory();
                                    String dir = root.toString();
                                    File folder = new File(dir + "/." + Constants.folderName);
                                    // This path is the external storage root plus "/." plus the
                                    // folder name plus name + ".mp3", e.g. "<root>/.F/Song.mp3".
                                    // It matches the destination file_download gives
                                    // DownloadManager, so the check sees earlier downloads of a
                                    // song with the same name.
                                    final File myFile = new File(folder, song.getName() + ".mp3");


                                    if (myFile.exists()) {

                                        final Dialog dialog = new Dialog(context,
                                                android.R.style.Theme_Holo_Dialog);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        // Not cancelable, so only the two buttons close the
                                        // dialog.
                                        dialog.setCancelable(false);
                                        dialog.setContentView(R.layout.custom_dialog);
                                        TextView tv_exp_line = (TextView) dialog
                                                .findViewById(R.id.tv_exit_msg);
                                        tv_exp_line
                                                .setText("Song already downloaded! Do you want to overwrite?");

                                        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                                        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

                                        btn_cancel
                                                .setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        btn_ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // On confirmation, the existing file is deleted and
                                                // the same download is queued again; the downloads
                                                // database keeps a single row per code because
                                                // file_download skips codes it already holds.
                                                myFile.delete();
                                                dialog.dismiss();

                                                file_download(song.getCode(), song.getName(), song.getArtist(), song.getDuration(), song.getThumb(), song.getBG(), song.getAudio(), song.getVideo(), song.getDownload(), song.getLyrics(), song.getShareMsg());
                                                Utilities.Log(song.getDownload());
                                            }
                                        });

                                        dialog.show();
                                    } else {
                                        file_download(song.getCode(), song.getName(), song.getArtist(), song.getDuration(), song.getThumb(), song.getBG(), song.getAudio(), song.getVideo(), song.getDownload(), song.getLyrics(), song.getShareMsg());
                                    }


                                }

                                return true;
                            case R.id.item_share:
                                share(song.getShareMsg(), song.getArtist(), song.getName(), song.getVideo(), song.getDownload(), song.getAudio());
                                return true;
                            default:
                                return false;
                        }
                    }
                });
            }
        });
        // The text colour is set in every branch because a recycled row would otherwise keep red
        // from a previous song; the match is by name, ignoring case, against the static current
        // song name of either activity.
        if (song.getName().equalsIgnoreCase(ActivitySongs.currSongName)) {

            holder.tv_name.setTextColor(Color.RED);

        } else if (song.getName().equalsIgnoreCase(ActivitySongsTest.currSongName)) {

            holder.tv_name.setTextColor(Color.RED);
        } else {
            holder.tv_name.setTextColor(Color.WHITE);

        }
        holder.tv_duration.setText(song.getDuration());


        // Star n turns red when n is at most the loaded value. For example, "3" gives stars one to
        // three red and four and five white, and every branch sets all five so a recycled row
        // loses its old stars.
        if (Utilities.loadData(context, song.getCode()).equals("1")) {

            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        } else if (Utilities.loadData(context, song.getCode()).equals("2")) {
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        } else if (Utilities.loadData(context, song.getCode()).equals("3")) {
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        } else if (Utilities.loadData(context, song.getCode()).equals("4")) {
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        } else if (Utilities.loadData(context, song.getCode()).equals("5")) {
            holder.iv_star_1.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_red);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_red);
        } else {
            // Any value other than "1" to "5" leaves all five stars white.
            holder.iv_star_1.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);

        }
        // The thumbnail is requested on every bind, so a recycled row is pointed at this song's
        // image.
        Picasso.with(getContext()).load(song.getThumb()).into(holder.iv_song_thumb);
        return convertView;
    }


    /**
     * Queues the download with DownloadManager over Wi-Fi or mobile data, not while roaming, then
     * records the song in the downloads database unless its code is already there. The record is
     * written when the download is queued, not when it finishes, and the toast appears only for a
     * new record.
     */
    private void file_download(String code, String name, String artist, String duration, String thumb, String BG, String audio, String video_url, String download, String lyrics, String mshare) {

        DownloadManager downloadManager;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The file fetched comes from the download link.
        Uri uri = Uri.parse(download);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Downloading " + name)
                .setDescription("Coke Studio")
                .setDestinationInExternalPublicDir("/." + Constants.folderName, name + ".mp3");

        downloadManager.enqueue(request);


        ArrayList<Class_Downloads_Item> downloads = new Class_DatabaseHandler_Downloads(context)
                .Get_Songs();

        // Codes are copied out first and then searched; an empty database gives a zero-length
        // array, and the song counts as new.
        String[] songCodes = new String[downloads.size()];
        for (int i = 0; i < downloads.size(); i++) {
            songCodes[i] = downloads.get(i).getSongCode();
        }

        boolean isAvailable = false;
        if (songCodes.length > 0) {
            for (int i = 0; i < songCodes.length; i++) {
                // The comparison ignores case, so a stored "AB12" matches code "ab12".
                if (songCodes[i].equalsIgnoreCase(code)) {
                    isAvailable = true;
                    break;
                }
            }
        }
        if (isAvailable == false) {

            Class_DatabaseHandler_Downloads db = new Class_DatabaseHandler_Downloads(
                    context);
            // The downloads database takes a Class_Playlist_Item carrying the same eleven fields
            // as a playlist entry.
            db.Add_Song(new Class_Playlist_Item(code, name, artist, duration,
                    thumb, BG, audio, video_url, download, lyrics, mshare));
            db.close();

            Utilities.Toast(context, "Song Added in download list");

        }

    }

    /**
     * Adds the song to the playlist database unless a song with the same code, compared ignoring
     * case, is already there, and shows a toast saying which happened.
     */
    private void add_to_playlist(String code, String name, String artist,
                                 String duration, String thumb, String Bg, String audio, String video_url, String download, String lyrics, String mShare) {
        Class_DatabaseHandler_Playlist db = new Class_DatabaseHandler_Playlist(
                context);
        ArrayList<Class_Playlist_Item> playlist = db.Get_Songs();
        String[] songCodes = new String[playlist
                .size()];
        boolean playlist_song = false;

        for (int i = 0; i < playlist.size(); i++) {
            songCodes[i] = playlist.get(i)
                    .getSongCode();
        }
        if (songCodes.length > 0) {
            for (int i = 0; i < songCodes.length; i++) {
                if (songCodes[i].equalsIgnoreCase(code)) {
                    playlist_song = true;
                    break;
                }
            }
        }
        if (playlist_song == true) {

            Utilities.Toast(context, context.getResources().getString(R.string.playlist_already_added));

        } else {

            db.Add_Song(new Class_Playlist_Item(code, name, artist, duration, thumb, Bg, audio, video_url, download, lyrics, mShare));

            Utilities.Toast(context, context.getResources().getString(R.string.playlist_added));


            db.close();

            ArrayList<String> mylist = new ArrayList<String>();
            mylist.add(name);
            mylist.add(artist);

        }

    }

    /**
     * Only when session.isLoggedIn holds, this fills the placeholders in shareMsg and opens the
     * system share chooser with the result as plain text; otherwise a login dialog leading to
     * ActivityLogin is shown.
     */
    private void share(String shareMsg, String artist, String title, String video, String download, String audio) {
        String shareText;
        if (session.isLoggedIn()) {

            // If audio has fewer than five slash-separated pieces, or any replacement value is
            // null, an exception is thrown and caught here, and nothing is shared.
            try {
                shareText = shareMsg
                        .replace("{artist_name}", artist)
                        .replace("{song_title}", title)
                        .replace("{app_url}", "http://shortlink.example/app")
                        .replace("{app_name}", "Coke Studio Africa")
                        .replace("{video}", video)
                        .replace("{mp3}", download)
                        .replace("{audio}",
                                "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/"
                                        + audio.split("/")[4]);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                context.startActivity(Intent.createChooser(intent, "Share Coke Studio Africa Song"));

            } catch (Exception e) {
            }
        } else {

            Utilities.loginDialog(context, "You must be logged in!", ActivityLogin.class);

        }


    }

}
