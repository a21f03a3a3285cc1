/*
 * Binds the song list to rows that show name, artist, duration, a thumbnail, a five-star rating
 * read from stored data and a red name for the song now playing. Each row has a popup menu that
 * plays the video, shares, downloads or adds the song to the playlist. The downloads and playlist
 * tables are checked by song code before a song is inserted. Two lists are kept: originalList is a
 * fixed copy taken at construction that every search scans, and filteredList is what getView
 * reads. SongFilter replaces filteredList on each query and refills the superclass list so the row
 * count matches it.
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
import com.sydenex.cokestudiopk.ActivitySongs;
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

public class MyCustomAdapterDownloadList extends ArrayAdapter<MediaItem> {
    /**
     * Reassigned on every getView call; the menu handlers and share read this field later, so they
     * see the session made for the most recently bound row.
     */
    SessionManager session;
    /**
     * Separate copy of the constructor list. The superclass keeps the list passed in, so clear and
     * add in publishResults change the caller's list, while this copy stays whole for searching.
     */
    private ArrayList<MediaItem> originalList;
    private ArrayList<MediaItem> filteredList = new ArrayList<MediaItem>();
    /**
     * Created on first use by getFilter and reused afterwards.
     */
    private SongFilter filter;
    Context context;
    int temp;

    /**
     * Both lists start as copies of songsList, so before any filtering getView and the superclass
     * read the same songs in the same order.
     */
    public MyCustomAdapterDownloadList(Context context, int resource, ArrayList<MediaItem> songsList) {
        super(context, resource, songsList);

        this.filteredList.addAll(songsList);
        this.originalList = new ArrayList<MediaItem>();
        this.originalList.addAll(songsList);
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        // Reusing one filter instance keeps repeated queries on the same originalList and
        // filteredList pair.
        if (filter == null)
            filter = new SongFilter();
        return filter;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        session = new SessionManager(context);

        Log.v("ConvertView", String.valueOf(position));
        // Read from filteredList, not getItem, so position must lie inside the current filter
        // result.
        final MediaItem song = filteredList.get(position);

        // Inflation and view lookups happen only for a new row; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The holder is stored as the tag so the else branch can reuse it without calling
            // findViewById again.
            convertView.setTag(holder);
            Log.d("TAG", "" + convertView.getTag());
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows still carry the values of the row they last showed, so every field below
        // is set again on each call.
        holder.tv_name.setText(song.getName());
        holder.tv_artist.setText(song.getArtist());

        // The listener is replaced on each bind so the captured song is this row's song, not the
        // one the recycled view showed before.
        holder.iv_arrowz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(context, v);
                //inflating menu from xml resource
                popup.inflate(R.menu.popup_menu);

                popup.show();
                // Attached right after show; menu clicks arrive only later through the event loop,
                // so the listener is in place in time.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each handled item returns true to consume the click; an unknown id
                        // returns false.
                        switch (item.getItemId()) {
                            case R.id.item_video:
                                Log.d("TAG", song.getVideo());
                                try {
                                    // Audio playback is paused before the video screen opens. Any
                                    // exception here is swallowed, so a failure to start gives no
                                    // feedback.
                                    Controls.pauseControl(context);
                                    Intent intent = new Intent(context, ActivityVideoPlayer.class);
                                    intent.putExtra("key_video", song.getVideo());
                                    context.startActivity(intent);
                                } catch (Exception e) {

                                }

                                return true;
                            case R.id.item_share:
                                share(song.getShareMsg(), song.getArtist(), song.getName(), song.getVideo(), song.getDownload(), song.getAudio());
                                return true;
                            case R.id.item_download:
                                // When not logged in nothing happens, yet the click is still
                                // reported as handled.
                                if (session.isLoggedIn()) {
                                    // Builds the same path that file_download writes to: a
                                    // dot-prefixed folder under external storage, with a file
                                    // named after the song plus ".mp3". For a song named "Summer
                                    // Rain" that is "Summer Rain.mp3" in that folder.
                                    File sdCard = Environment.getExternalStorageDirectory();
                                    File dir = new File(sdCard, "." + Constants.folderName);
                                    final File file = new File(dir, song.getName() + ".mp3");
                                    if (file.exists()) {
                                        final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        // Back and outside taps do nothing, so the dialog closes
                                        // only through one of the two buttons.
                                        dialog.setCancelable(false);
                                        dialog.setContentView(R.layout.custom_dialog);
                                        final TextView tv_exit_msg = (TextView) dialog.findViewById(R.id.tv_exit_msg);
                                        tv_exit_msg.setText("Song already downloaded! Do you want to overwrite?");
                                        final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                                        final Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        btn_ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The old file is removed first so the new download
                                                // is queued to a path that is free.
                                                file.delete();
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
                            case R.id.item_add_playlist:
                                Log.d("TAG", song.getCode());
                                add_to_playlist(song.getCode(), song.getName(), song.getArtist(), song.getDuration(), song.getThumb(), song.getBG(), song.getAudio(), song.getVideo(), song.getDownload(), song.getLyrics(), song.getShareMsg());
                                return true;
                            default:
                                return false;
                        }
                    }
                });
            }
        });

        // Compared case-insensitively against the static name of the current song; setting both
        // colours is needed because recycled rows keep their old colour.
        if (song.getName().equalsIgnoreCase(ActivitySongs.currSongName)) holder.tv_name.setTextColor(Color.RED);
        else holder.tv_name.setTextColor(Color.WHITE);
        holder.tv_duration.setText(song.getDuration());
        // The rating is stored per song code as the text "1" to "5". For "3" stars one to three
        // turn red and four and five white; any other value shows five white stars.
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
            holder.iv_star_1.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_2.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_3.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_4.setBackgroundResource(R.drawable.star_white);
            holder.iv_star_5.setBackgroundResource(R.drawable.star_white);
        }

        // Picasso loads the thumbnail asynchronously into the recycled view.
        Picasso.with(getContext()).load(song.getThumb()).into(holder.iv_song_thumb);


        return convertView;
    }

    /**
     * Holds the row's looked-up views so a recycled row can be filled without searching its
     * layout.
     */
    private class ViewHolder {

        TextView tv_name, tv_artist, tv_duration;
        ImageView iv_arrowz, iv_song_thumb, iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so only
     * publishResults changes the adapter.
     */
    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Both the query and the compared fields are lower-cased, so matching ignores case.
            charSequence = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            if (charSequence != null && charSequence.toString().length() > 0) {
                ArrayList<MediaItem> filterList = new ArrayList<MediaItem>();
                for (int i = 0, l = originalList.size(); i < l; i++) {
                    MediaItem song = originalList.get(i);
                    Log.d("LOG", song.toString());

                    // Substring match on name or artist. For example, the query "Rain" becomes
                    // "rain" and matches a song named "Summer Rain".
                    if (song.getName().toString().toLowerCase().contains(charSequence) || song.getArtist().toString().toLowerCase().contains(charSequence))
                        filterList.add(song);

                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {
                synchronized (this) {
                    // For an empty query the result is originalList itself, not a copy. Later
                    // changes to filteredList would then alter the source list as well.
                    filterResults.values = originalList;
                    filterResults.count = originalList.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // filteredList is swapped first, then the ArrayAdapter's own list is refilled so
            // getCount matches what getView reads.
            filteredList = (ArrayList<MediaItem>) filterResults.values;
            // Filling the superclass list from filteredList keeps getCount equal to the size of
            // the list getView indexes.
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = filteredList.size(); i < l; i++)
                add(filteredList.get(i));
            // Tells the attached list to rebuild its rows from the new contents.
            notifyDataSetInvalidated();
        }
    }

    /**
     * Queues the download link over Wi-Fi or mobile data, never while roaming. It then records
     * the song in the downloads table unless its code is already there.
     */
    private void file_download(String code, String name, String artist, String duration, String thumb, String bg, String audio, String video, String download, String lyrics, String shareMessage) {
        // The request is queued without checking the downloads table, so a song already listed
        // there is still downloaded again; only the table insert is skipped.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        final Uri uri = Uri.parse(download);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Downloading " + name).setDescription("Coke Studio").setDestinationInExternalPublicDir("/." + Constants.folderName, name + ".mp3");
        downloadManager.enqueue(request);

        // Set to 1 when the song code is already in the downloads table.
        int Flag = 0;
        Class_DatabaseHandler_Downloads mDatabaseHandler = new Class_DatabaseHandler_Downloads(context);
        ArrayList<Class_Downloads_Item> songs = mDatabaseHandler.Get_Songs();

        final String[] Songs_Code = new String[songs.size()];

        for (int i = 0; i < songs.size(); i++) {
            Songs_Code[i] = songs.get(i).getSongCode();
        }
        // With an empty table the loop is skipped and Flag stays 0, so the song is inserted.
        if (Songs_Code.length > 0) {
            for (int i1 = 0; i1 < Songs_Code.length; i1++) {
                // Codes match case-insensitively: a stored "B2" blocks a new "b2", so no row and
                // no toast are added.
                if (Songs_Code[i1].equalsIgnoreCase(code)) {
                    Flag = 1;
                    break;
                }
            }
        }

        // No toast is shown when the code already exists, so a re-download gives no table message.
        if (Flag == 0) {
            Class_DatabaseHandler_Downloads downloads = new Class_DatabaseHandler_Downloads(context);
            downloads.Add_Song(new Class_Playlist_Item(code, name, artist, duration, thumb, bg, audio, video, download, lyrics, shareMessage));
            downloads.close();
            Utilities.Toast(context, "Song Added in download list");
        }

    }

    /**
     * Uses the same lookup as file_download against the playlist table. A match shows the "already
     * added" message; otherwise the song is inserted and a confirmation is shown.
     */
    private void add_to_playlist(String code, String name, String artist, String duration, String thumb, String bg, String audio, String video, String download, String lyrics, String shareMessage) {
        Class_DatabaseHandler_Playlist mDatabaseHandler = new Class_DatabaseHandler_Playlist(context);
        int Flag = 0;


        // Every stored playlist song is loaded and scanned in memory for the code.
        ArrayList<Class_Playlist_Item> songs = mDatabaseHandler.Get_Songs();

        final String[] Songs_Code = new String[songs.size()];

        for (int i = 0; i < songs.size(); i++) {
            Songs_Code[i] = songs.get(i).getSongCode();
        }
        if (Songs_Code.length > 0) {
            for (int i1 = 0; i1 < Songs_Code.length; i1++) {
                if (Songs_Code[i1].equalsIgnoreCase(code)) {
                    Flag = 1;
                    break;
                }
            }
        }

        // When Flag is 1 the table is left unchanged.
        if (Flag == 1) {
            Utilities.Toast(context, context.getResources().getString(R.string.playlist_already_added));

        } else {
            mDatabaseHandler.Add_Song(new Class_Playlist_Item(code, name, artist, duration, thumb, bg, audio, video, download, lyrics, shareMessage));
            Utilities.Toast(context, context.getResources().getString(R.string.playlist_added));
            mDatabaseHandler.close();
            ArrayList<String> obj = new ArrayList<>();
            obj.add(name);
            obj.add(artist);
        }

    }

    /**
     * Fills the placeholders in the song's share template with its own values and sends the text
     * through the system chooser; users who are not logged in get a login prompt instead.
     */
    private void share(String msg, String artist, String title, String video, String mp3, String audio) {
        if (session.isLoggedIn()) {
            try {
                String text = msg.replace("{artist_name}", artist).replace("{song_title}", title).replace("{app_url}", "http://share-link.example/app").replace("{app_name}", "Coke Studio Africa").replace("{video}", video).replace("{mp3}", mp3).replace("{audio}", "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/" + audio.split("/")[4]);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text);
                context.startActivity(Intent.createChooser(share, "Share Coke Studio Africa Song"));
            } catch (Exception e) {

            }
        } else {
            // Shows the login prompt with ActivityLogin as the screen it leads to.
            Utilities.loginDialog(context, "You must be logged in!", ActivityLogin.class);
        }
    }
}
