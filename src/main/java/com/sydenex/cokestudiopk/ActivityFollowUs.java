/*
 * An activity that shows social-media link buttons, a navigation spinner and a background image
 * picked at random from gallery image URLs cached per language and season. onCreate reads the
 * stored lang_id and feature flag to choose the menu labels and icons, sizes the layout, and wires
 * each button to openLink, which logs an analytics event before opening the URL with a VIEW
 * intent. For the background, onCreate compares the current gallery version with the one recorded
 * for this language and season. If they differ, LoadGallery fetches and stores fresh URL arrays,
 * records the version and then shows an image; otherwise a cached URL is shown directly.
 */
package com.sydenex.cokestudiopk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydenex.cokestudiopk.analytics.MyApplication;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.JSONParser;
import com.sydenex.cokestudiopk.support.Utilities;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFollowUs extends Activity {

	Button btn_facebook, btn_instagram, btn_twitter, btn_youtube,
			btn_snapchat, btn_soundcloud, btn_website;

	/**
	 * Field initializers run top to bottom, so utils below is built with this activity as its
	 * context.
	 */
	Context context = this;

	String languageID, selectedSeason;

	int iv_width, iv_height;
	Utilities utils = new Utilities(context);

	/**
	 * Equal to 16/9, so the height is derived from the width for a portrait image; for example, a
	 * 1080-pixel-wide screen gives iv_height 1920.
	 */
	double image_ratio = 1.777777777777778;

	String[] thumb_img, full_img;

	/**
	 * The labels and icons are index-aligned, and index 0 is Home, the entry the collapsed spinner
	 * always shows. onCreate may replace both arrays before the adapter is built.
	 */
	String arr_activities[] = { "Home", "Songs", "Playlist", "Artists",
			"Gallery", "Schedule" };

	int arr_icons[] = { R.drawable.menu_home, R.drawable.menu_songs,
			R.drawable.menu_playlist, R.drawable.menu_artists,
			R.drawable.menu_gallery, R.drawable.menu_schedule };
	ImageView iv_bg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_us);
		TagManager tagManager = TagManager.getInstance(context);
		DataLayer dataLayer = tagManager.getDataLayer();
		dataLayer.pushEvent("openScreen", DataLayer.mapOf(
				"screenName",
				getClass().getSimpleName()
				));

		// A feature flag of "0" cuts the menu to its first three entries. Each language branch
		// below trims its labels the same way, so arr_activities never outgrows arr_icons, which
		// getDropDownView indexes by the same position.
		if (Utilities.loadData(context, "versions_feature_new")
				.equalsIgnoreCase("0")) {
			arr_activities = new String[] { "Home", "Songs", "Playlist" };
			arr_icons = new int[] { R.drawable.menu_home,
					R.drawable.menu_songs, R.drawable.menu_playlist };
		}

		// lang_id "2", "5", "4" and "3" each swap in translated labels, and any other value keeps
		// the English ones set above.
		if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
			arr_activities = new String[] { "Page d'accueil", "Chansons",
					"Playlist", "Artistes", "Galerie Musique", "Horaire" };

			if (Utilities.loadData(context, "versions_feature_new")
					.equalsIgnoreCase("0")) {
				if (Utilities.loadData(context, "versions_feature_new")
						.equalsIgnoreCase("0")) {
					arr_activities = new String[] { "Page d'accueil",
							"Chansons", "Playlist" };
				}

			}

		} else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
			arr_activities = new String[] { "የፊት ገፅ", "ዘፈኖች ",
					"የዘፈኖች ዝርዝር", "ዘፋኞች  ", "የሙዚቃ ስብስቦች ", "ቅደም ተከተል" };

			if (Utilities.loadData(context, "versions_feature_new")
					.equalsIgnoreCase("0")) {
				if (Utilities.loadData(context, "versions_feature_new")
						.equalsIgnoreCase("0")) {
					arr_activities = new String[] { "የፊት ገፅ", "ዘፈኖች ",
							"የዘፈኖች ዝርዝር" };
				}

			}

		} else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
			arr_activities = new String[] { "Home", "Nyimbo", "Playlist",
					"Wasanii", "Gallery", "Ratiba" };
			if (Utilities.loadData(context, "versions_feature_new")
					.equalsIgnoreCase("0")) {
				if (Utilities.loadData(context, "versions_feature_new")
						.equalsIgnoreCase("0")) {
					arr_activities = new String[] { "Home", "Nyimbo", "Playlist" };
				}

			}

		} else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
			arr_activities = new String[] { "Início", "Músicas",
					"Lista de Reprodução", "Artistas", "Galeria",
					"Programação" };

			if (Utilities.loadData(context, "versions_feature_new")
					.equalsIgnoreCase("0")) {
				if (Utilities.loadData(context, "versions_feature_new")
						.equalsIgnoreCase("0")) {
					arr_activities = new String[] { "Início", "Músicas",
							"Lista de Reprodução" };
				}

			}

		}

		Utilities utilities = new Utilities(getApplicationContext());

		iv_width = utilities.getScreenWidth();
		iv_height = (int) (iv_width * image_ratio);

		iv_bg = (ImageView) findViewById(R.id.iv_bg);

		LinearLayout ll_about = (LinearLayout) findViewById(R.id.ll1);
		ViewGroup.MarginLayoutParams mlp_about = (ViewGroup.MarginLayoutParams) ll_about
				.getLayoutParams();
		// The top margin is the screen height divided by 2.1 plus the height-to-width ratio term.
		// For a 1920-pixel-high screen the first part truncates to 914, and the ratio adds a small
		// amount.
		mlp_about.setMargins(0, (int) (utilities.getScreenHeight() / 2.1D)
				+ utilities.getScreenHeight() / utilities.getScreenWidth(), 0,
				0);

		((Button) findViewById(R.id.btn_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		btn_facebook = (Button) findViewById(R.id.btn_fb);
		btn_twitter = (Button) findViewById(R.id.btn_twitter);
		btn_youtube = (Button) findViewById(R.id.btn_youtube);
		btn_snapchat = (Button) findViewById(R.id.btn_snapchat);
		btn_soundcloud = (Button) findViewById(R.id.btn_soundcloud);
		btn_website = (Button) findViewById(R.id.btn_website);
		btn_instagram = (Button) findViewById(R.id.btn_instagram);

		// Only lang_id "2", "5" and "4" change the website button's left icon. Every other value,
		// including "3", keeps the icon from the layout.
		if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
			btn_website.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_website_french, 0, 0, 0);
		} else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
			btn_website.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_website_amharic, 0, 0, 0);
		} else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("4")) {
			btn_website.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_website_swahili, 0, 0, 0);
		}
		btn_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utilities.loadData(context, "lang_id")
						.equalsIgnoreCase("1"))
					openLink(getResources().getString(R.string.url_facebook));
				else
					openLink(getResources().getString(R.string.url_facebook));
			}
		});

		btn_twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utilities.loadData(context, "lang_id")
						.equalsIgnoreCase("1"))
					openLink(getResources().getString(R.string.url_twitter));
				else
					openLink(getResources().getString(R.string.url_twitter));
			}
		});

		btn_youtube.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(getResources().getString(R.string.url_youtube));
			}
		});

		btn_snapchat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These two links are fixed strings, while the other buttons read their URLs from
				// string resources.
				openLink("https://www.snapchat.com/add/example-account");
			}
		});

		btn_soundcloud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink("https://soundcloud.com/example-user");
			}
		});

		btn_website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(getResources().getString(R.string.url_website));
			}
		});

		btn_instagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utilities.loadData(context, "lang_id")
						.equalsIgnoreCase("1"))
					openLink(getResources().getString(R.string.url_instagram));
				else
					openLink(getResources().getString(R.string.url_instagram));
			}
		});

		// Spinner Drop down elements
		final Spinner navSpinner = (Spinner) findViewById(R.id.spinner1);

		// The adapter is built only after the language and flag checks, so it holds the final
		// arrays.
		MyAdapter adapter = new MyAdapter(context, R.layout.spinner_menu,
				arr_activities, arr_icons);
		navSpinner.setAdapter(adapter);

		navSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 1 to 5 each close this screen and open another one. Position 0, Home,
				// falls to default and stays here. When the flag trims the menu to three entries,
				// positions 3 to 5 cannot be chosen.
				switch (position) {
				case 1:

					finish();

					startActivity(new Intent(getApplicationContext(),
							ActivitySongs.class));
					break;

				case 2:

					finish();

					startActivity(new Intent(context,
							FragmentActivity_BM.class));

					break;

				case 3:

					finish();

					startActivity(new Intent(context,
							FragmentActivityArtists.class));
					break;

				case 4:
					finish();
					startActivity(new Intent(context,
							ActivityGallery.class));
					break;

				case 5:

					finish();

					startActivity(new Intent(context,
							FragmentActivity_Schedule.class));
					break;

				default:
					break;
				}
				// This event is logged on every selection, including position 0, which does
				// nothing else.
				MyApplication.getInstance().trackEvent("Menu", "Navigation",
						"Navigation menu from Follow us");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// These two values are what LoadGallery posts to the server and the parts of the keys it
		// stores results under.
		languageID = Utilities.loadData(context, "lang_id");
		selectedSeason = Utilities.loadData(context, "season_select");

		// Reload the gallery when its version changed, otherwise show a random cached image
		if (!Utilities.loadData(context, "versions_gallery_new")
				.equalsIgnoreCase(
						Utilities.loadData(context, languageID + "_"
								+ selectedSeason + "_versions_gallery_old"))) {

			// The task runs off the main thread, so until it finishes the background keeps
			// whatever the layout supplies.
			new LoadGallery().execute();

		} else {
			// The index is floor(random × count), so it falls in 0..count-1. For example, with 8
			// cached images and a random 0.9, 7.2 floors to 7. With 0 images imageIndex is 0, and
			// the length check below skips the load.
			double randomNumber = Math.random()
					* utilities.loadArray(
							context,
							Utilities.loadData(context, "lang_id") + "_s"
							+ Utilities.loadData(context, "season_select")
							+ "_gall_full_img").length;

			randomNumber = Math.floor(randomNumber);

			int imageIndex = (int) randomNumber;
			Log.d("ASS", String.valueOf(imageIndex));

			// The key is rebuilt from lang_id and season_select read fresh, which are the same
			// values held in languageID and selectedSeason.
			if (utilities.loadArray(
					context,
					Utilities.loadData(context, "lang_id") + "_s"
					+ Utilities.loadData(context, "season_select")
					+ "_gall_full_img").length > 0)
				Picasso.with(context)
						.load(utilities.loadArray(context,
								Utilities.loadData(context, "lang_id") + "_s"
										+ Utilities.loadData(context, "season_select")
										+ "_gall_full_img")[imageIndex]).into(((ImageView)findViewById(R.id.iv_bg)));

		}

	}

	/**
	 * Fetches the gallery list for the current language and season, caches the thumbnail and
	 * full-size URL arrays, and on success records the version and shows a random full-size image.
	 */
	class LoadGallery extends AsyncTask<String, String, Boolean> {

		JSONObject json;

		JSONParser jParser = new JSONParser();
		JSONArray data = null;
		boolean res = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// The POST body carries only lang_id and season, taken from the fields onCreate filled
			// in.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("lang_id",
					languageID));
			params.add(new BasicNameValuePair("season",
					selectedSeason));

			json = jParser.makeHttpRequest(Constants.gallery_url, "POST",
					params);

			Utilities.Log(json.toString());

			try {
				// Every element of "data" must have "thumbnail" and "large_image". A missing key
				// throws JSONException, leaves res false and skips both saves, so the stored
				// arrays stay as they were.
				data = json.getJSONArray("data");

				thumb_img = new String[data.length()];
				full_img = new String[data.length()];

				for (int i = 0; i < data.length(); i++) {
					JSONObject c = data.getJSONObject(i);

					thumb_img[i] = c.getString("thumbnail");
					full_img[i] = c.getString("large_image");

				}

				// Array keys use an "_s" separator; for example, lang_id 2 and season 3 give
				// "2_s3_gall_thumb_img" and "2_s3_gall_full_img".
				utils.saveArray(context, thumb_img, languageID + "_s"
						+ selectedSeason + "_gall_thumb_img");
				utils.saveArray(context, full_img, languageID + "_s"
						+ selectedSeason + "_gall_full_img");
				res = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {

				// The version key uses a plain underscore, "2_3_versions_gallery_old" for the same
				// example. It is written only on success, so a failed fetch leaves the versions
				// unequal and the next onCreate tries again.
				Utilities.saveData(context, languageID + "_" + selectedSeason
						+ "_versions_gallery_old",
						Utilities.loadData(context, "versions_gallery_new"));

				// Same floor(random × count) pick as in onCreate, applied to the array just saved.
				double randomNumber = Math.random()
						* utils.loadArray(
								context,
								Utilities.loadData(context, "lang_id") + "_s"
										+ Utilities.loadData(context, "season_select")
										+ "_gall_full_img").length;

				randomNumber = Math.floor(randomNumber);

				int imageIndex = (int) randomNumber;
				Log.d("ASS", String.valueOf(imageIndex));

				if (utils.loadArray(
						context,
						Utilities.loadData(context, "lang_id") + "_s"
								+ Utilities.loadData(context, "season_select")
								+ "_gall_full_img").length > 0)
					Picasso.with(context)
							.load(utils.loadArray(context,
									Utilities.loadData(context, "lang_id") + "_s"
											+ Utilities.loadData(context, "season_select")
											+ "_gall_full_img")[imageIndex])
							.into(((ImageView)findViewById(R.id.iv_bg)));

			}

		}

	}

	/**
	 * Logs the language, the season and the URL under the "Follow us" category before launching.
	 * Note that the language part comes from the "language" key, not from lang_id.
	 */
	private void openLink(String url) {
		MyApplication
				.getInstance()
				.trackEvent(
						"Follow us",
						"Select",
						"Language : "
								+ Utilities.loadData(context, "language")
								+ " Season "
								+ Utilities.loadData(context, "season_select")
								+ " URL: " + url);
		Uri uriUrl = Uri.parse(url);
		// ACTION_VIEW lets the system choose an app that handles the URL, such as a browser or the
		// matching social app.
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * Spinner adapter that draws each row from the activity's arr_activities and arr_icons rather
	 * than from the values it is given. These are the same arrays passed in at construction, since
	 * onCreate does not change them after building the adapter.
	 */
	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context ctx, int txtViewResourceId, String[] objects,
				int icons[]) {
			super(ctx, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			View mySpinner = getLayoutInflater().inflate(R.layout.spinner_menu,
					prnt, false);

			TextView main_text = (TextView) mySpinner
					.findViewById(R.id.title_menu);
			main_text.setText(arr_activities[position]);

			ImageView left_icon = (ImageView) mySpinner
					.findViewById(R.id.iv_menu_icon);
			left_icon.setImageResource(arr_icons[position]);

			ImageView arrow_icon = (ImageView) mySpinner
					.findViewById(R.id.iv_arrow);
			// The Home entry at position 0 is drawn with every part hidden, so the open list
			// effectively starts at the first destination.
			if (position == 0) {
				main_text.setVisibility(View.GONE);
				left_icon.setVisibility(View.GONE);
				arrow_icon.setVisibility(View.GONE);

			}

			return mySpinner;
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		/**
		 * Builds the collapsed spinner face. Whatever pos is, it shows the Home label with the
		 * arrow hidden, so the face never shows the selected screen's name.
		 */
		public View getCustomView(final int position, View convertView,
				ViewGroup parent) {
			View mySpinner = getLayoutInflater().inflate(R.layout.spinner_menu,
					parent, false);

			// Only lang_id "2", "5" and "3" replace the text. "4" and every other value keep the
			// text set in the spinner_menu layout.
			if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("2")) {
				((TextView) mySpinner.findViewById(R.id.title_menu))
						.setText("Page d'accueil");
			} else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("5")) {
				((TextView) mySpinner.findViewById(R.id.title_menu))
						.setText("የፊት ገፅ");
			} else if (Utilities.loadData(context, "lang_id").equalsIgnoreCase("3")) {
				((TextView) mySpinner.findViewById(R.id.title_menu))
						.setText("Início");
			}

			((ImageView) mySpinner.findViewById(R.id.iv_arrow))
					.setVisibility(View.GONE);

			return mySpinner;
		}
	}

}
