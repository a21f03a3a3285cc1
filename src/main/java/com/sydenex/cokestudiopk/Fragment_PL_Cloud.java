/*
 * Shows the saved playlist as a list, plays a tapped entry through SongServicePL, and keeps a
 * now-playing bar with play, pause, next, previous and stop in step with that service. Views,
 * adapter and context sit in static fields, so the static methods setListItems, updateUI,
 * changeButton and changeUI can refresh the screen without an instance; they always point at the
 * most recently inflated view. Playback state is shared through PlayerConstantsPL: SONG_NUMBER and
 * SONG_PAUSED are written here before the service is started or signalled, and PROGRESSBAR_HANDLER
 * is installed on resume to receive timing updates.
 */
package com.sydenex.cokestudiopk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydenex.cokestudiopk.db_helper.Class_DatabaseHandler_Playlist;
import com.sydenex.cokestudiopk.db_helper.Class_Playlist_Item;
import com.sydenex.cokestudiopk.song_helper.adapter.CustomAdapterPL;
import com.sydenex.cokestudiopk.song_helper.controls.ControlsPL;
import com.sydenex.cokestudiopk.song_helper.service.SongService;
import com.sydenex.cokestudiopk.song_helper.service.SongServiceDL;
import com.sydenex.cokestudiopk.song_helper.service.SongServicePL;
import com.sydenex.cokestudiopk.song_helper.util.MediaItemPL;
import com.sydenex.cokestudiopk.song_helper.util.PlayerConstantsPL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctions;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsDL;
import com.sydenex.cokestudiopk.song_helper.util.UtilFunctionsPL;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class Fragment_PL_Cloud extends Fragment {

	Button btnStop;

	TextView textDuration, textBufferDuration;
	LinearLayout mediaLayout;
	public static LinearLayout linearLayoutPlayingSong;
	public static ListView mediaListView;
	View rootView;
	/**
	 * Static so the static refresh methods can toggle them; each new onCreateView overwrites them
	 * with the newly inflated views.
	 */
	static Button btnPlay, btnPause, btnPrevious, btnNext;
	ProgressBar progressBar;
	static ImageView iv_bg, iv_thumb;
	public static ProgressBar pb;

	static TextView playingSong;
	String LOG_CLASS = "ActivityPL";
	public static CustomAdapterPL customAdapter;
	ProgressDialog pDialog = null;

	Context _context = getActivity();
	Utilities utils = new Utilities(_context);

	/**
	 * Set in onCreateView; setListItems and updateUI use it for the adapter and for Picasso, so
	 * they need onCreateView to have run first.
	 */
	static Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_bm, container, false);
		try {
			context = getActivity();
			// Stores "Season 0" under season_select each time the view is created; onResume stores
			// it again.
			Utilities.saveData(context, "season_select", "Season 0");
			linearLayoutPlayingSong = (LinearLayout) rootView
					.findViewById(R.id.linearLayoutPlayingSong);
			linearLayoutPlayingSong.setVisibility(View.GONE);
			iv_bg = (ImageView) rootView.findViewById(R.id.iv_bg);
			iv_bg.setImageDrawable(null);
			init();

			// Loads one of background images 1 to 24 at random into iv_bg; see BG for the range
			// arithmetic.
			BG(1, 24);
		} catch (Exception ex) {

		}

		return rootView;
	}

	private void init() {
		try {

			// Views are looked up first because setListeners, the marquee selection and the
			// progress bar tint below all dereference them.
			getViews();
			setListeners();
			// A TextView only scrolls as a marquee while selected, so this keeps a long
			// now-playing title moving if the layout uses marquee ellipsizing.
			playingSong.setSelected(true);
			// SRC_IN keeps the drawable's shape and paints it entirely in the white colour
			// resource.
			progressBar.getProgressDrawable().setColorFilter(
					getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

			// SONGS_LIST is shared: the service, updateUI and the long-press delete all index it
			// by list position, so the adapter must be bound to this same list.
			PlayerConstantsPL.SONGS_LIST = UtilFunctionsPL
						.listOfSongs(getActivity());
				setListItems();
		} catch (Exception e) {

		}
	}

	/**
	 * Needs context and mediaListView from an earlier onCreateView; calling it before then throws
	 * on the null list view.
	 */
	public static void setListItems() {
		customAdapter = new CustomAdapterPL(context,
				R.layout.custom_list, PlayerConstantsPL.SONGS_LIST);
		mediaListView.setAdapter(customAdapter);

	}

	private void getViews() {

		playingSong = (TextView) rootView.findViewById(R.id.textNowPlaying);
		mediaListView = (ListView) rootView.findViewById(R.id.listViewMusic);
		mediaLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutMusicList);
		btnPause = (Button) rootView.findViewById(R.id.btnPause);
		btnPlay = (Button) rootView.findViewById(R.id.btnPlay);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		btnStop = (Button) rootView.findViewById(R.id.btnStop);

		textBufferDuration = (TextView) rootView
				.findViewById(R.id.textBufferDuration);
		textDuration = (TextView) rootView.findViewById(R.id.textDuration);
		iv_thumb = (ImageView) rootView.findViewById(R.id.iv_thumb);
		btnNext = (Button) rootView.findViewById(R.id.btnNext);
		btnPrevious = (Button) rootView.findViewById(R.id.btnPrevious);
		pb = (ProgressBar) rootView.findViewById(R.id.progressBar2);
	}

	private void setListeners() {
		mediaListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				try {
					// Position and unpaused state are published before the service is started or
					// signalled, since playback reads which song to play from these shared fields.
					PlayerConstantsPL.SONG_PAUSED = false;
					PlayerConstantsPL.SONG_NUMBER = position;

					// Only one player service may run at a time
					if (UtilFunctions.isServiceRunning(SongService.class
							.getName(), getActivity())) {
						Intent serviceIntent = new Intent(getActivity(),
								SongService.class);
						getActivity().stopService(serviceIntent);
					}

					if (UtilFunctionsDL.isServiceRunning(SongServiceDL.class
							.getName(), getActivity())) {
						try {
							Intent serviceIntent = new Intent(getActivity(),
									SongServiceDL.class);
							getActivity().stopService(serviceIntent);
						} catch (Exception ex) {

						}
					}

					// A running playlist service is told to switch tracks through
					// SONG_CHANGE_HANDLER instead of being restarted; a stopped one is started.
					boolean serviceRunning = UtilFunctionsPL.isServiceRunning(
							SongServicePL.class.getName(), getActivity());
					try {
						if (!serviceRunning) {
							Intent serviceIntent = new Intent(getActivity(),
									SongServicePL.class);
							getActivity().startService(serviceIntent);
						} else {
							PlayerConstantsPL.SONG_CHANGE_HANDLER
									.sendMessage(PlayerConstantsPL.SONG_CHANGE_HANDLER
											.obtainMessage());
						}
					} catch (Exception e) {
					}

					// Refreshes the bar from the new SONG_NUMBER, and shows Pause because
					// SONG_PAUSED was just cleared.
					updateUI();
					changeButton();
				} catch (Exception e) {
				}

			}
		});

		mediaListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int itemPosition, long id) {

						try {
							final int position = itemPosition;
							final Dialog dialog = new Dialog(context,
									android.R.style.Theme_Holo_Dialog);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// Not cancelable, so only the two dialog buttons close it.
							dialog.setCancelable(false);
							dialog.setContentView(R.layout.custom_dialog);
							TextView exit_msg = (TextView) dialog
									.findViewById(R.id.tv_exit_msg);
							exit_msg.setText(getResources().getString(
									R.string.song_remove));

							Button btn_cancel = (Button) dialog
									.findViewById(R.id.btn_cancel);
							Button btn_ok = (Button) dialog
									.findViewById(R.id.btn_ok);

							btn_cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							btn_ok.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Class_DatabaseHandler_Playlist db = new Class_DatabaseHandler_Playlist(
											context);
									// The display strings come from the database in its own order,
									// while the code to delete comes from SONGS_LIST; position
									// must name the same song in both lists for the check and the
									// delete to agree.
									ArrayList<Class_Playlist_Item> songs = db
											.Get_Songs();

									String[] values = new String[songs.size()];
									for (int i = 0; i < songs.size(); i++) {
										values[i] = songs.get(i).getSongName()
												+ " - "
												+ songs.get(i).getSongArtist();
									}
									String nowPlaying = playingSong.getText()
											.toString();
									// A song whose "name - artist" equals the now-playing text is
									// refused. After Stop clears that text, nothing matches, so
									// any song can be removed.
									if (values[position].equals(nowPlaying)) {
										dialog.dismiss();
										Utilities
												.Toast(
														context,
														"Song cannot be deleted while playing!");
									} else {
										db.Delete_Song(getSongCode(position));
										dialog.dismiss();
										Utilities
												.Toast(
														context,
														getResources()
																.getString(
																		R.string.playlist_song_remove));
										// The list is not updated in place: FragmentActivity_BM is
										// relaunched and the current activity finished, which
										// rebuilds the list from the database.
										Intent intent = new Intent(
												getActivity(),
												FragmentActivity_BM.class);
										startActivity(intent);
										getActivity().finish();

									}

								}

								private String getSongCode(int position) {
									return PlayerConstantsPL.SONGS_LIST
											.get(position).getCode();
								}
							});
							dialog.show();

						} catch (Exception ex) {

						}

						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});

		btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ControlsPL.playControl(getActivity());
			}
		});

		btnPause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ControlsPL.pauseControl(getActivity());
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ControlsPL.nextControl(getActivity());
			}
		});

		btnPrevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ControlsPL.previousControl(getActivity());
			}
		});

		btnStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent serviceIntent = new Intent(getActivity(),
						SongServicePL.class);
				getActivity().stopService(serviceIntent);
				// Clearing the text also means the delete dialog no longer treats any song as
				// playing.
				playingSong.setText("");
				linearLayoutPlayingSong.setVisibility(View.GONE);
			}
		});

		// Tapping the thumbnail opens the full player screen ActivityPlayerPL.
		iv_thumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {


				try {
					Intent intent = new Intent(getActivity(),
							ActivityPlayerPL.class);
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});



	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Utilities.saveData(context, "season_select", "Season 0");
			// Marks pl as the current section in stored data on every resume.
			Utilities.saveData(getActivity(), "current", "pl");
			// The bar is only shown while SongServicePL runs; otherwise it stays hidden.
			if (UtilFunctionsPL.isServiceRunning(
					SongServicePL.class.getName(), getActivity())) {
				updateUI();
			} else {
				linearLayoutPlayingSong.setVisibility(View.GONE);
			}

			changeButton();

			// Receives {buffered position, duration, progress} from the player service
			PlayerConstantsPL.PROGRESSBAR_HANDLER = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Integer[] durationArray = (Integer[]) msg.obj;
					textBufferDuration.setText(UtilFunctionsPL
							.getDuration(durationArray[0]));
					textDuration.setText(UtilFunctionsPL
							.getDuration(durationArray[1]));
					progressBar.setProgress(durationArray[2]);
				}
			};

		} catch (Exception e) {

		}
	}

	/**
	 * Writes "name - artist" for SONGS_LIST at SONG_NUMBER, the same format the delete dialog
	 * compares against, then loads the thumbnail and reveals the bar. Any exception, such as
	 * SONG_NUMBER out of range, is swallowed and leaves the bar as it was.
	 */
	public static void updateUI() {

		try {

			MediaItemPL mediaItemPL = PlayerConstantsPL.SONGS_LIST
					.get(PlayerConstantsPL.SONG_NUMBER);

			playingSong
					.setText(mediaItemPL.getName() + " - "
							+ mediaItemPL.getArtist());
			Picasso.with(context).load(mediaItemPL.getThumb()).into(iv_thumb);

			linearLayoutPlayingSong.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
		}

	}

	/**
	 * Exactly one of Play and Pause is visible: Play when SONG_PAUSED is true, Pause otherwise.
	 */
	public static void changeButton() {

		if (PlayerConstantsPL.SONG_PAUSED) {
			btnPause.setVisibility(View.GONE);
			btnPlay.setVisibility(View.VISIBLE);
		} else {
			btnPause.setVisibility(View.VISIBLE);
			btnPlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Full refresh of the bar: track text and thumbnail first, then button state.
	 */
	public static void changeUI() {
		updateUI();
		changeButton();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		clear();
	}

	/**
	 * Finishes the host activity as well as dropping the background image.
	 */
	private void clear() {

		getActivity().finish();
		iv_bg.setImageDrawable(null);
	}

	/**
	 * Picks n from a to b inclusive: nextInt(b + 1 - a) gives 0 to b - a, then a is added. For
	 * BG(1, 24), nextInt(24) yields 0 to 23, so n is 1 to 24. b must not be below a, or nextInt
	 * throws for a bound that is not positive.
	 */
	public void BG(int a, int b) {

		Random r = new Random();
		int n = r.nextInt(b + 1 - a) + a;

		Picasso.with(context).load(Constants.url_bg + n + ".jpg")
				.into(iv_bg);
	}

	public static void hideProg() {
	}

	public static void showProg() {
	}
}
