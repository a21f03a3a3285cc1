/*
 * Shows an artist screen with a profile tab and a songs tab, plus a mini player bar that drives a
 * background song service. On create it checks the network. It downloads song metadata through
 * LoadSongs only when the server's songs version differs from the one stored for the chosen
 * language and season, and caches the result in stored preferences. init then wires the views,
 * loads PlayerConstants.SONGS_LIST and builds the list adapter. Playback state is shared through
 * static PlayerConstants fields and static views, so the static update methods act on the most
 * recently created instance.
 */
package com.sydenex.cokestudiopk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff.Mode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydenex.cokestudiopk.analytics.MyApplication;
import com.sydenex.cokestudiopk.song_helper.adapter.MyCustomAdapter;
import com.sydenex.cokestudiopk.song_helper.controls.Controls;
import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.song_helper.service.SongServiceDL;
import com.sydenex.cokestudiopk.song_helper.service.SongServicePL;
import com.sydenex.cokestudiopk.song_helper.util.MediaItem;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstants;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctions;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsDL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsPL;
import com.sydenex.cokestudiopk.support.Class_Dialog_Loading;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.JSONParser;
import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySongsTest extends Activity {
	/**
	 * Parallel arrays filled by LoadSongs, where index i of each array describes the same song;
	 * they are saved to storage rather than read by the list directly.
	 */
	String[] lyrics, name, artist, duration, thumb, code,
			bg, audio, video, download, share_msg, song_category;
	/**
	 * Static so the static methods updateUI and changeButton can reach them; they stay null until
	 * getViews has run.
	 */
	static Button btnPlay, btnPause, btnNext, btnPrevious;
	Button btnStop, btn_back;
	Button btnProfile,btnSongs;
	ProgressDialog pDialog = null;
	ProgressBar progressBar;
	TextView textBufferDuration;
	static TextView playingSong;
	TextView textDuration;
	static ImageView iv_thumb;
	static LinearLayout linearLayoutPlayingSong;
	Utilities utils = new Utilities(this);
	ImageView iv_artist;
	TextView tv_desc;
	public static ListView mediaListView;
	String languageID, selectedSeason;
	public static MyCustomAdapter customAdapter;
	/**
	 * Set in onCreate and used by the static methods, so those methods always act on the latest
	 * created instance.
	 */
	static ActivitySongsTest context;
	LinearLayout mediaLayout;
	RelativeLayout rl,rlDesc;
	public static ProgressBar pb;
	/**
	 * Name of the song shown as playing. updateUI sets it, while stop and onResume reset it to an
	 * empty string before the list is redrawn.
	 */
	public static String currSongName = "NULL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songs_test);
		context = this;
		
		rl = (RelativeLayout) findViewById(R.id.rl);
		rlDesc=(RelativeLayout) findViewById(R.id.rlDesc);
		iv_artist = (ImageView) findViewById(R.id.iv_artist);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		btnProfile = (Button) findViewById(R.id.btnProfile);
		btnSongs = (Button) findViewById(R.id.btnSongs);
		btn_back = (Button) findViewById(R.id.btn_back);
		mediaLayout = (LinearLayout) findViewById(R.id.linearLayoutMusicList);
		// The description text and the full image URL are read from values stored under these keys
		// before this screen opens.
		tv_desc.setText(Utilities.loadData(context, "KEY_DESC"));
		Picasso.with(context).load(Utilities.loadData(context, "KEY_FULL"))
			.into(iv_artist, new Callback() {
				
				@Override
				public void onSuccess() {}
				@Override
				public void onError() {}
			});
		
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The two tab buttons show either the description panel or the song list, never both, and
		// swap the selected and unselected background colours.
		btnProfile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlDesc.setVisibility(View.VISIBLE);
				mediaLayout.setVisibility(View.GONE);
				btnProfile.setBackgroundResource(R.color.tab_select);
				btnSongs.setBackgroundResource(R.color.tab_unselect);
			}
		});
		
		btnSongs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlDesc.setVisibility(View.GONE);
				mediaLayout.setVisibility(View.VISIBLE);
				btnProfile.setBackgroundResource(R.color.tab_unselect);
				btnSongs.setBackgroundResource(R.color.tab_select);
				
			}
		});

		// Pushes the content block down by the screen height divided by 2.4, plus the
		// height-to-width term. For example, a height of 1920 gives 800 for the first term.
		MarginLayoutParams mp = (MarginLayoutParams) rl
				.getLayoutParams();
		mp.setMargins(
				0,
				(int) (utils.getScreenHeight() / 2.4)
						+ (utils.getScreenHeight() / utils.getScreenWidth()), 0, 0);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		linearLayoutPlayingSong = (LinearLayout) findViewById(R.id.linearLayoutPlayingSong);
		linearLayoutPlayingSong.setVisibility(View.GONE);

		// The loading dialog is not cancelable, so the user waits until the version check or
		// download finishes and dismisses it.
		pDialog = Class_Dialog_Loading.create(context);
		pDialog.show();
		pDialog.setCancelable(false);

		languageID = Utilities.loadData(context, "lang_id");
		selectedSeason = Utilities.loadData(context, "season_select");
		
		// With a connection, a reachability check reports back through this handler within 10000
		// ms. Without one, the list is built only if a songs version has been stored before for
		// this language and season.
		if (new Utilities(context).isConnectingToInternet()) {
			Utilities.isNetworkAvailable(new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					// Message 1 means the network is reachable. For example, with lang_id 2 and
					// season 5, the stored key 2_5_versions_songs_old is compared ignoring case
					// with versions_songs_new, and any difference triggers a fresh download.
					case 1:
						if (!Utilities.loadData(context,
								"versions_songs_new").equalsIgnoreCase(
								Utilities.loadData(context, languageID + "_"
										+ selectedSeason
										+ "_versions_songs_old"))) {
							new LoadSongs().execute();
						} else {
							pDialog.dismiss();
							init();
						}
						break;
					// Any other message is treated as a timeout. Failures while showing the toast,
					// such as after the activity has gone, are ignored.
					default:
						try {
							pDialog.dismiss();
							Utilities.Toast(
									context,
									getResources().getString(R.string.msg_timeout));
						} catch (Exception e) {

						}
						break;
					}
					return false;
				}
			}), 10000);
		} else {

			pDialog.dismiss();
			if (!Utilities.loadData(context,
					languageID + "_" + selectedSeason + "_versions_songs_old")
					.equalsIgnoreCase("")) {
				init();
			} else {
				Utilities.Toast(context, getResources()
						.getString(R.string.msg_internet));
			}
		}

	
		init();
	}

	/**
	 * getViews must run before setListeners, because the listeners are attached to the views it
	 * finds. SONGS_LIST must be loaded before setListItems builds the adapter on it. Any exception
	 * aborts the rest silently.
	 */
	private void init() {
		// set the views
		try {
			getViews();
			setListeners();

			/** To set the scrolling property to the textView **/
			playingSong.setSelected(true);
			progressBar.getProgressDrawable().setColorFilter(
					getResources().getColor(R.color.white), Mode.SRC_IN);
			
			PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getApplicationContext());
			
			setListItems();
		} catch (Exception e) {
		}
		
	}

	/**
	 * Needs getViews to have set mediaListView. It builds a new adapter over the current
	 * PlayerConstants.SONGS_LIST each time it is called.
	 */
	public static void setListItems() {
		customAdapter = new MyCustomAdapter(context,
				R.layout.custom_list, PlayerConstants.SONGS_LIST);
		mediaListView.setAdapter(customAdapter);
	}

	private void getViews() {
		playingSong = (TextView) findViewById(R.id.textNowPlaying);
		mediaListView = (ListView) findViewById(R.id.listViewMusic);
		btnPause = (Button) findViewById(R.id.btnPause);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnStop = (Button) findViewById(R.id.btnStop);
		textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
		textDuration = (TextView) findViewById(R.id.textDuration);
		iv_thumb = (ImageView) findViewById(R.id.iv_thumb);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		pb = (ProgressBar) findViewById(R.id.progressBar2);
	}

	private void setListeners() {


		// Tapping a song stores its position as the song to play. It then stops the PL and DL
		// services if they are running, so that only SongService plays.
		mediaListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {

					// SONG_NUMBER is set before the service is started or notified, and before
					// updateUI reads it to fill the player bar.
					PlayerConstants.SONG_PAUSED = false;

					PlayerConstants.SONG_NUMBER = position;

					if (UtilFunctionsPL.isServiceRunning(
							SongServicePL.class.getName(), getApplicationContext())) {
						try {
							Intent i = new Intent(getApplicationContext(), SongServicePL.class);
							stopService(i);
						} catch (Exception e) {
						}
					}
					if (UtilFunctionsDL.isServiceRunning(
							SongServiceDL.class.getName(), getApplicationContext())) {
						try {
							Intent i = new Intent(getApplicationContext(), SongServiceDL.class);
							stopService(i);
						} catch (Exception e) {
						}
					}
					// If SongService is not running yet, it is started. If it is already running,
					// an empty message is sent to SONG_CHANGE_HANDLER instead, and a missing
					// handler is ignored.
					if (!UtilFunctions.isServiceRunning(
							SongService.class.getName(), getApplicationContext())) {

						Intent i = new Intent(getApplicationContext(),
								SongService.class);
						startService(i);

					} else {

						try {
							PlayerConstants.SONG_CHANGE_HANDLER
							.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
									.obtainMessage());

						} catch (Exception e) {

						}

					}
					
					updateUI();
					changeButton();
					
				} catch (Exception e) {

				}
			}
		});

		// The four transport buttons only forward to Controls with the application context. The
		// player bar is refreshed elsewhere.
		btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Controls.playControl(getApplicationContext());
			}
		});

		btnPause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Controls.pauseControl(getApplicationContext());

			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Controls.nextControl(getApplicationContext());
			}
		});

		btnPrevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Controls.previousControl(getApplicationContext());
			}
		});

		// Stopping clears the current song name and redraws the list before stopping SongService,
		// then hides the player bar.
		btnStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currSongName = "";
				customAdapter.notifyDataSetChanged();
				Intent i = new Intent(getApplicationContext(), SongService.class);
				stopService(i);
				linearLayoutPlayingSong.setVisibility(View.GONE);
			}
		});

		// Tapping the thumbnail logs an analytics event and opens the full player screen. Failures
		// are swallowed.
		iv_thumb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					MyApplication.getInstance().trackEvent("Button", "Click", "PLayer maximize");

					Intent i = new Intent(ActivitySongsTest.this,
							ActivityPlayer.class);
					startActivity(i);

				} catch (Exception e) {

				}
			}
		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Any loading dialog left showing is closed when the screen returns to the foreground.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// The views are looked up again here, so the progress handler below writes into this
		// instance's views.
		currSongName = "";
		// Refresh UI
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
		textDuration = (TextView) findViewById(R.id.textDuration);
		iv_thumb = (ImageView) findViewById(R.id.iv_thumb);
		playingSong = (TextView) findViewById(R.id.textNowPlaying);

		try {
			// The player bar is filled only while SongService runs. Otherwise it is hidden, and
			// the play or pause button is set either way.
			if (UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
				updateUI();
			}else{
				linearLayoutPlayingSong.setVisibility(View.GONE);
			}
			changeButton();

			/** Set the handler of media progress **/
			PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					Integer[] time = (Integer[]) msg.obj;
					textBufferDuration.setText(UtilFunctions
							.getDuration(time[0]));
					textDuration.setText(UtilFunctions.getDuration(time[1]));
					progressBar.setProgress(time[2]);
					if (UtilFunctions.getDuration(time[0]).equals("00:00")) {
						showProg();
					} else {
						hideProg();
					}
				}
			};
		} catch (Exception e) {
		}

		// Records which song set is active once the adapter exists: all when KEY_TYPE is empty,
		// otherwise ARTISTS_SONGS.
		if (customAdapter != null) {
			if (Utilities.loadData(context, "KEY_TYPE").equalsIgnoreCase("")) {
				Utilities.saveData(context, "cat_songs", "all");
			} else {
				Utilities.saveData(context, "cat_songs", "ARTISTS_SONGS");
			}
		}
	}

	/**
	 * Reads the song at SONG_NUMBER from SONGS_LIST, shows its name, artist and thumbnail, and
	 * makes the bar visible. An out-of-range index or a null list is swallowed, leaving the bar
	 * unchanged.
	 */
	public static void updateUI() {
		try {
			MediaItem m = PlayerConstants.SONGS_LIST
					.get(PlayerConstants.SONG_NUMBER);
			playingSong.setText(m.getName() + " - "+ m.getArtist());
			Picasso.with(context).load(m.getThumb()).into(iv_thumb);
			linearLayoutPlayingSong.setVisibility(View.VISIBLE);
			// currSongName is updated only when an adapter exists, and the list is redrawn right
			// after it changes.
			if(customAdapter != null){
				currSongName = m.getName();
				customAdapter.notifyDataSetChanged();
			}
			MyApplication.getInstance().trackEvent("Songs",
					"Select",
					"Language : " + Utilities.loadData(context, "language")
							+ " Season "
							+ Utilities.loadData(context, "season_select")
							+ " Song: " + m.getName());
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing while btnPause is still null. Otherwise exactly one of play and pause is
	 * visible: play when SONG_PAUSED is true, pause when it is false.
	 */
	public static void changeButton() {
		Log.d("TAG", "PAUSE "+ btnPause);
		Log.d("TAG", "PLAY "+ btnPlay);
		Log.d("TAG", "SONG  "+ PlayerConstants.SONG_PAUSED);
		if (btnPause != null) {
			if (PlayerConstants.SONG_PAUSED) {
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
			} else {
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Refreshes both the player bar and the play or pause button in one call.
	 */
	public static void changeUI() {
		updateUI();
		changeButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static void showProg() {
	}

	public static void hideProg() {
	}

	private void clear() {
		code = null;
		name = null;
		artist = null;
		duration = null;
		thumb = null;
		bg = null;
		audio = null;
		video = null;
		download = null;
		lyrics = null;
		share_msg = null;
	}

	/**
	 * Posts the language, season and upper-cased country code to the songs URL, then stores each
	 * field of the returned songs as its own array. The result reports whether every array was
	 * saved.
	 */
	class LoadSongs extends AsyncTask<String, String, Boolean> {
		JSONObject json;
		JSONParser jParser = new JSONParser();
		JSONArray data = null;
		boolean res = false;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Shows the same loading dialog that onCreate opened; onPostExecute dismisses it on
			// both outcomes.
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			List<NameValuePair> myParams = new ArrayList<NameValuePair>();
			myParams.add(new BasicNameValuePair("lang_id", languageID));
			myParams.add(new BasicNameValuePair("season", selectedSeason));
			myParams.add(new BasicNameValuePair("country", Constants.countryCode
					.toUpperCase()));

			Log.d("URL", "songs : " + Constants.songs_url);
			Log.d("URL", "params  : " + languageID + ", " + selectedSeason
					+ ", " + Constants.countryCode.toUpperCase());

			json = jParser.makeHttpRequest(Constants.songs_url, "POST",
					myParams);

			Log.d("TAG", json.toString());

			try {

				// res turns true only after every array is saved, so onPostExecute records the
				// new version only then.
				data = json.getJSONArray("data");

				// All arrays are sized to the data array's length, so an empty data array saves
				// empty arrays and still counts as success.
				code = new String[data.length()];
				name = new String[data.length()];
				artist = new String[data.length()];
				duration = new String[data.length()];
				thumb = new String[data.length()];
				bg = new String[data.length()];
				audio = new String[data.length()];
				video = new String[data.length()];
				download = new String[data.length()];
				lyrics = new String[data.length()];
				share_msg = new String[data.length()];
				song_category = new String[data.length()];

				for (int i = 0; i < data.length(); i++) {
					// Any missing key in a song throws JSONException. That skips the remaining
					// parsing and saving, and res stays false.
					JSONObject songJson = data.getJSONObject(i);

					code[i] = songJson.getString("id");
					name[i] = songJson.getString("song_name");
					artist[i] = songJson.getString("song_artist");
					duration[i] = songJson.getString("song_duration");
					thumb[i] = songJson.getString("song_thumbnail");
					bg[i] = songJson.getString("song_bg");

					audio[i] = songJson.getString("mp3");

					// The mp3 value is used when it contains http; otherwise the song_url_audio
					// value is used.
					if (songJson.getString("mp3").contains("http"))
						audio[i] = songJson.getString("mp3");
					else
						audio[i] = songJson.getString("song_url_audio");
					Log.d("TMP", code[i] + " - " + audio[i]);
					video[i] = songJson.getString("song_url_video");
					download[i] = songJson.getString("song_url_download");
					lyrics[i] = songJson.getString("song_url_lyrics");
					share_msg[i] = songJson.getString("share_msg");
					song_category[i] = songJson.getString("category");

				}

				// Storage keys use languageID, then _s, then the season, then the field suffix.
				// For example, language 2 and season 5 give 2_s5_song_name.
				utils.saveArray(context, code, languageID + "_s"
						+ selectedSeason + "_song_code");
				utils.saveArray(context, name, languageID + "_s"
						+ selectedSeason + "_song_name");
				utils.saveArray(context, artist, languageID + "_s"
						+ selectedSeason + "_song_artist");
				utils.saveArray(context, duration, languageID + "_s"
						+ selectedSeason + "_song_duration");
				utils.saveArray(context, thumb, languageID + "_s"
						+ selectedSeason + "_song_thumb");
				utils.saveArray(context, bg, languageID + "_s"
						+ selectedSeason + "_song_bg");
				utils.saveArray(context, audio, languageID + "_s"
						+ selectedSeason + "_song_audio");
				utils.saveArray(context, video, languageID + "_s"
						+ selectedSeason + "_song_video");
				utils.saveArray(context, download, languageID + "_s"
						+ selectedSeason + "_song_download");
				utils.saveArray(context, lyrics, languageID + "_s"
						+ selectedSeason + "_song_lyrics");
				utils.saveArray(context, share_msg, languageID + "_s"
						+ selectedSeason + "_share_msg");
				utils.saveArray(context, song_category, languageID + "_s"
						+ selectedSeason + "_song_category");
				res = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean res) {

			super.onPostExecute(res);

			// On success the new version is copied into the per-language, per-season old version
			// key, so the next check with the same version skips the download and calls init
			// directly.
			if (res) {
				Utilities.saveData(context, languageID + "_" + selectedSeason
						+ "_versions_songs_old",
						Utilities.loadData(context, "versions_songs_new"));
				pDialog.dismiss();
				init();
			} else {
				// On failure the server's msg field is shown if it exists; a missing field or null
				// response is ignored.
				pDialog.dismiss();
				try {
					Utilities.Toast(context, json.getString("msg"));
				} catch (Exception e) {
				}				
			}
		}
	}// end async task

}
