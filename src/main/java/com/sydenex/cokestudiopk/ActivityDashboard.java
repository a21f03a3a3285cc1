/*
 * Runs the app's main dashboard screen. onCreate first sets the static context, starts the
 * Facebook SDK and pushes an openScreen event to Tag Manager. It then asks for storage,
 * phone-state and location permissions, fills a season spinner from JSON saved for the current
 * language, swaps button images by language id, and gives each button a listener that opens its
 * screen. Last, it uses saved day-of-month values to decide whether to show the rating dialog, and
 * starts a survey check when online. The data array, arr_seasons and the saved keys season_select
 * and sp_position link the spinner, its adapter and onResume.
 */
package com.sydenex.cokestudiopk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sydenex.cokestudiopk.analytics.MyApplication;
import com.sydenex.cokestudiopk.support.Constants;
import com.sydenex.cokestudiopk.support.DialogueAppRater;
import com.sydenex.cokestudiopk.support.Utilities;
import com.sydenex.cokestudiopk.support.checkSurvey;
import com.facebook.FacebookSdk;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDashboard extends AppCompatActivity
{
	/**
	 * Built at field initialisation with this activity; used here as the store for the loadData
	 * and saveData key-value reads and writes, and for the screen width and connectivity checks.
	 */
	Utilities utils = new Utilities(this);
	/**
	 * Static so the anonymous listeners and Tag Manager can reach the activity; it is assigned at
	 * the top of onCreate, before anything that reads it.
	 */
	public static Context context;
	
	SessionManager session;
	
	
	Button btn_songs, btn_playlist, btn_artist, btn_gallery;
	/**
	 * Starts empty so the spinner adapter still gets an array when the seasons JSON is missing or
	 * cannot be parsed; when filled, index i holds the title of data[i].
	 */
	String[] arr_seasons = new String[0];
	Spinner sp_season;
	Button btn_language, btn_schedule, btn_follow_us;
	/**
	 * Season objects parsed from the saved JSON; a spinner position is used directly as an index
	 * here to read "season_no", both in onItemSelected and in onResume.
	 */
	JSONArray data = new JSONArray();
	
	ImageView iv_logo_dashboard;
	
	LocationManager lm;
	LocationListener locationListener;
	
	/**
	 * One request code covers the single combined four-permission request, and
	 * onRequestPermissionsResult matches on it.
	 */
	final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
	
	/**
	 * Set true in onCreate only when write-storage, fine-location and phone-state are all already
	 * granted, or in onRequestPermissionsResult when the first three results are granted.
	 */
	private boolean canUseExternalStorage = false;
	
	boolean locCheck = false;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before TagManager.getInstance and the permission checks below, since both use
		// the static context.
		context = this;
		
		//FBSDK setup
		FacebookSdk.sdkInitialize(this);
		setContentView(R.layout.activity_dashboard);
		//push screen open to gtm
		TagManager tagManager = TagManager.getInstance(ActivityDashboard.context);
		DataLayer dataLayer = tagManager.getDataLayer();
		// The screen name is the runtime simple class name of this activity.
		dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", getClass().getSimpleName()));


		// Checks run in a cascade: write storage, then fine location, then phone state. The first
		// one missing triggers the same four-permission request, and the flag is set only when
		// none is missing. Any exception in the setup below is swallowed, so a failure part-way
		// leaves later views without listeners and gives no error.
		try
		{
			if( ContextCompat.checkSelfPermission( context ,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
			{
				// requestPermissions exists on Activity only from API 23, hence the SDK_INT guard;
				// below that, install-time grants apply.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(ActivityDashboard.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
				{
					//ask for permission
					requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
				}
			}
			else
			{
				if( ContextCompat.checkSelfPermission( context ,android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED )
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(ActivityDashboard.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)
					{
						//ask for permission
						requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
					}
				}
				else
				{
					if( ContextCompat.checkSelfPermission( context ,android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED )
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(ActivityDashboard.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
						{
							//ask for permission
							requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
						}
					}
					else
					{
						canUseExternalStorage = true;
					}
				}
			}

			// The logo is a square sized from the screen width; for example, a 1080-pixel-wide
			// screen gives 1080 / 2.2 = 490.9, cast to 490 pixels per side.
			double logo_size = utils.getScreenWidth() / 2.2;
			
			try
			{
				
				iv_logo_dashboard = (ImageView) findViewById(R.id.iv_logo_dashboard);
				iv_logo_dashboard.getLayoutParams().width = (int) logo_size;
				iv_logo_dashboard.getLayoutParams().height = (int) logo_size;
				
				iv_logo_dashboard = (ImageView) findViewById(R.id.iv_logo_dashboard);
				iv_logo_dashboard.getLayoutParams().width = (int) logo_size;
				iv_logo_dashboard.getLayoutParams().height = (int) logo_size;
				
				
				sp_season = (Spinner) findViewById(R.id.sp_season);
				JSONObject seasons = new JSONObject();
				try
				{
					// The seasons JSON is stored under a key built from the language id; lang_id
					// "2" reads "2_seasons". If parsing fails, seasons stays an empty object,
					// getJSONArray("data") then throws, and arr_seasons stays empty.
					String language_id = utils.loadData(context, "lang_id");
					seasons = new JSONObject(Utilities.loadData(this, language_id+"_seasons"));
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				try
				{
					
					data = seasons.getJSONArray("data");
					Log.d("TAG", "" + data.toString());
					// Sized from data so that spinner position i maps to data[i] and to its title.
					arr_seasons = new String[data.length()];
					for (int i = 0; i < data.length(); i++)
					{
						JSONObject o = data.getJSONObject(i);
						Log.d("TAG", o.toString());
						arr_seasons[i] = o.getString("title");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// The adapter is built with the application context, but getCustomView inflates
				// rows with the activity's layout inflater.
				sp_season.setAdapter(new MyAdapter(getApplicationContext(), R.layout.custom_spinner, arr_seasons));
				
				// Stores "0" when no position has been saved, so the Integer.parseInt call before
				// setSelection below gets a number on first run.
				if(utils.loadData(context, "sp_position").length()== 0)
				{
					utils.saveData(context, "sp_position", "0");
				}
				
				sp_season.setOnItemSelectedListener(new OnItemSelectedListener()
				{
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						try
						{
							// Restyles the selected view with white text and the sp background.
							// getSelectedView can be null, and any such exception falls into the
							// empty catch below.
							TextView tv = (TextView) sp_season.getSelectedView().findViewById(R.id.textView1);
							tv.setTextColor(Color.WHITE);
							RelativeLayout rl = (RelativeLayout) sp_season.getSelectedView().findViewById(R.id.rl);
							rl.setBackgroundResource(R.drawable.sp);
							
							String season_id = "";
							try
							{
								// If the object at this position lacks "season_no" or the index is
								// out of range, season_id stays empty and that empty value is
								// still saved.
								season_id = data.getJSONObject(sp_season.getSelectedItemPosition()).getString("season_no");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							
							// Both the season number and the spinner position are saved, so the
							// next launch restores the same choice through sp_position.
							utils.saveData(context, "season_select", season_id);
							utils.saveData(context, "sp_position", "" + sp_season.getSelectedItemPosition());
							
							//..... analytics...
							MyApplication.getInstance().trackEvent("Season", "Select", "Language : " + utils.loadData(context, "language") + " Season " + utils.loadData(context, "season_select"));
						}
						catch (Exception e)
						{
							// ignored
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
						
					}
				});
				
				// Restores the last saved position so the spinner reopens on the season the user
				// picked before.
				sp_season.setSelection(Integer.parseInt(utils.loadData(context, "sp_position")));
				
				
				btn_songs = (Button) findViewById(R.id.btn_songs);
				
				
				btn_playlist = (Button) findViewById(R.id.btn_playlist);
				
				
				btn_artist = (Button) findViewById(R.id.btn_artist);
				
				btn_gallery = (Button) findViewById(R.id.btn_gallery);
				
				btn_schedule = (Button) findViewById(R.id.btn_schedule);
				
				btn_follow_us = (Button) findViewById(R.id.btn_follow_us);
				
				btn_language = (Button) findViewById(R.id.btn_lang);
				
				// The button shows the saved language name. The chain below picks localized
				// drawables for lang ids 5, 2, 4 and 3; any other id keeps the images set in the
				// layout.
				btn_language.setText(utils.loadData(context, "language"));
				
				// assign images according to specified language id
				if (utils.loadData(context, "lang_id").equalsIgnoreCase("5"))
				{
					// amharic
					btn_songs.setBackgroundResource(R.drawable.btn_songs_amharic);
					btn_playlist.setBackgroundResource(R.drawable.btn_playlist_amharic);
					btn_artist.setBackgroundResource(R.drawable.btn_artist_amharic);
					btn_gallery.setBackgroundResource(R.drawable.btn_gallery_amharic);
					btn_schedule.setBackgroundResource(R.drawable.btn_schedule_amharic);
					btn_follow_us.setBackgroundResource(R.drawable.btn_follow_amharic);
					
				}
				else if (utils.loadData(context, "lang_id").equalsIgnoreCase("2"))
				{
					// french
					btn_songs.setBackgroundResource(R.drawable.btn_songs_french);
					btn_playlist.setBackgroundResource(R.drawable.btn_playlist_french);
					btn_artist.setBackgroundResource(R.drawable.btn_artist_french);
					btn_gallery.setBackgroundResource(R.drawable.btn_gallery_french);
					btn_schedule.setBackgroundResource(R.drawable.btn_schedule_french);
					btn_follow_us.setBackgroundResource(R.drawable.btn_follow_french);
				}
				else if (utils.loadData(context, "lang_id").equalsIgnoreCase("4"))
				{
					// swahili
					btn_songs.setBackgroundResource(R.drawable.btn_songs_swahili);
					btn_playlist.setBackgroundResource(R.drawable.btn_playlist_swahili);
					btn_artist.setBackgroundResource(R.drawable.btn_artist_swahili);
					btn_gallery.setBackgroundResource(R.drawable.btn_gallery_swahili);
					btn_schedule.setBackgroundResource(R.drawable.btn_schedule_swahili);
					btn_follow_us.setBackgroundResource(R.drawable.btn_follow_swahili);
				}
				else if (utils.loadData(context, "lang_id").equalsIgnoreCase("3"))
				{
					// portuguese
					btn_songs.setBackgroundResource(R.drawable.btn_songs_poruguese);
					btn_playlist.setBackgroundResource(R.drawable.btn_playlist_poruguese);
					btn_artist.setBackgroundResource(R.drawable.btn_artist_poruguese);
					btn_gallery.setBackgroundResource(R.drawable.btn_gallery_poruguese);
					btn_schedule.setBackgroundResource(R.drawable.btn_schedule_poruguese);
					btn_follow_us.setBackgroundResource(R.drawable.btn_follow_poruguese);
				}
				else
				{
					// english and other languages
					// do nothing
				}
				
				// The session is used in this class only to log the user id, name and email at the
				// end of setup.
				session = new SessionManager(context);
				
				// Each button listener below follows the same pattern: it sends a "Button"/"Click"
				// analytics event with its own label, then starts one activity using the static
				// context.
				btn_language.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						//..... analytics...
						MyApplication.getInstance().trackEvent("Button", "Click", "Language button");
						Intent intent = new Intent(context, ActivityLanguage.class);
						startActivity(intent);
					}
				});
				
				btn_songs.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Clears the saved KEY_TYPE value before the songs screen opens; this is
						// the only button here that touches that key.
						utils.saveData(context, "KEY_TYPE", "");
						
						//..... analytics...
						MyApplication.getInstance().trackEvent("Button", "Click", "Songs button");
						
						Intent intent = new Intent(context, ActivitySongs.class);
						startActivity(intent);
					}
				});
				
				btn_playlist.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						//..... analytics...
						MyApplication.getInstance().trackEvent("Button", "Click", "Playlist button");

						Intent intent = new Intent(context, FragmentActivity_BM.class);
						startActivity(intent);
					}
				});
				
				btn_artist.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						//..... analytics...
						MyApplication.getInstance().trackEvent("Button", "Click", "Artists button");
						
						
						Intent intent = new Intent(context, FragmentActivityArtists.class);
						startActivity(intent);
					}
				});
				
				btn_gallery.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						//..... analytics...
						MyApplication.getInstance().trackEvent("Button", "Click", "Gallery button");
						
						
						Intent intent = new Intent(context, ActivityGallery.class);
						startActivity(intent);
					}
				});
				
				btn_schedule.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						//..... analytics...
						MyApplication.getInstance().trackEvent("Button", "Click", "Schedule button");
						
						Intent intent = new Intent(context, FragmentActivity_Schedule.class);
						startActivity(intent);
					}
				});
				
				btn_follow_us.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						//..... analytics...
						MyApplication.getInstance().trackEvent("Button", "Click", "Follow us button");
						
						
						Intent intent = new Intent(context, ActivityFollowUs.class);
						startActivity(intent);
					}
				});
				
				// log session user details
				Utilities.Log(session.getUserID());
				Utilities.Log(session.getUserName());
				Utilities.Log(session.getUserEmail());
				
			}
			catch (Exception e)
			{
				// ignored
			}
		}
		catch (Exception e)
		{
			// ignored
		}
			
		// hide the new feature views when versions_feature_new is 0
		if (utils.loadData(context, "versions_feature_new").equalsIgnoreCase("0"))
		{
			// Only the exact value "0" (case-insensitively) hides the horizontal line and rl2; any
			// other value, including none saved, leaves them visible.
			findViewById(R.id.iv_horizontal_line).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.rl2)).setVisibility(View.GONE);
		}
		
		// rating dialog pops up every 7 days; prev_7_days stores the day of month it was last shown
		Constants.android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		// The day of the month, 1 to 31. The counters below compare only this number, not full
		// dates.
		int date = Calendar.getInstance().get(Calendar.DATE);
		
		// prevday first time
		if(utils.loadData(ActivityDashboard.this,"prev_day").equalsIgnoreCase(""))
		{
			Log.d("WERE","hahahaha");
			// Runs only when nothing has been saved yet, so the first run records today.
			utils.saveData(ActivityDashboard.this,"prev_day",String.valueOf(date));
		}
		
		// prev 7 day first time
		boolean first_start = utils.loadData(ActivityDashboard.this,"prev_7_days").equalsIgnoreCase("");
		// Captured before the value is saved, so the first-start check at the end still knows this
		// was the first run.
		if(first_start)
		{
			Log.d("WERE","ohohohoh");
			utils.saveData(ActivityDashboard.this,"prev_7_days",String.valueOf(date));
		}
		
		// keep prev_day on the current day
		if(date > Integer.valueOf(utils.loadData(ActivityDashboard.this,"prev_day")))
		{
			// Together with the next branch, this leaves prev_day equal to today whenever the
			// saved day differs.
			utils.saveData(ActivityDashboard.this,"prev_day",String.valueOf(date));
		}
		else if(date < Integer.valueOf(utils.loadData(ActivityDashboard.this,"prev_day")))
		{
			utils.saveData(ActivityDashboard.this,"prev_day",String.valueOf(date));
		}
		
		//comparison logic for 7 days
		if(date > Integer.valueOf(utils.loadData(ActivityDashboard.this,"prev_7_days")) + 6)
		{
			// Fires once more than six days have passed in the same month; for example, with a
			// saved 3, day 10 gives 10 > 9 and shows the dialog, but day 9 does not. The saved day
			// then moves to today.
			utils.saveData(ActivityDashboard.this,"prev_7_days",String.valueOf(date));
			// Any saved rate_app value other than "false" or empty suppresses the dialog.
			if(utils.loadData(ActivityDashboard.this,"rate_app").equalsIgnoreCase("false") || utils.loadData(ActivityDashboard.this,"rate_app").equalsIgnoreCase(""))
			{
				DialogueAppRater dialog = new DialogueAppRater(ActivityDashboard.this);
				// Not cancelable, so the back button does not dismiss the dialog; it closes only
				// through its own controls.
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		else if(date < Integer.valueOf(utils.loadData(ActivityDashboard.this,"prev_7_days")))
		{
			// A smaller day means the month has rolled over; for example, a saved 28 and today 2
			// resets the counter to 2 and shows the dialog, however few days have actually passed.
			utils.saveData(ActivityDashboard.this,"prev_7_days",String.valueOf(date));
			
			if(utils.loadData(ActivityDashboard.this,"rate_app").equalsIgnoreCase("false") || utils.loadData(ActivityDashboard.this,"rate_app").equalsIgnoreCase(""))
			{
				DialogueAppRater dialog = new DialogueAppRater(ActivityDashboard.this);
				dialog.setCancelable(false);
				dialog.show();
			}

		}
		
		// show rating dialog on the first start while the app is not rated
		if(first_start && (utils.loadData(ActivityDashboard.this,"rate_app").equalsIgnoreCase("false") || utils.loadData(ActivityDashboard.this,"rate_app").equalsIgnoreCase(""))){
			// On first start prev_7_days has just been set to today, so neither branch above
			// fires; this block shows the dialog in that case.
			DialogueAppRater dialog = new DialogueAppRater(ActivityDashboard.this);
			dialog.setCancelable(false);
			dialog.show();
		}
		
		if(utils.isConnectingToInternet()) {
			// The survey check runs only when utils reports a connection; nothing here waits for
			// its result.
			new checkSurvey().execute();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Re-saves season_select from the spinner's current position each time the screen resumes.
		// If data is empty, getJSONObject throws, and an empty season id is saved.
		String season_id = "";
		try
		{
			season_id = data.getJSONObject(sp_season.getSelectedItemPosition()).getString("season_no");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		utils.saveData(context, "season_select", season_id);
	}
	
	/**
	 * getView and getDropDownView both route to getCustomView, so the closed spinner and its open
	 * list both use the custom_spinner row layout.
	 */
	@SuppressLint("InflateParams")
	public class MyAdapter extends ArrayAdapter<String>
	{
		
		public MyAdapter(Context context, int textViewResourceId, String[] objects)
		{
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			return getCustomView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return getCustomView(position, convertView, parent);
		}
		
		/**
		 * A new row is inflated on every call and convertView is not reused. The text comes from
		 * the activity's arr_seasons field.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.custom_spinner, parent, false);
			TextView label = (TextView) row.findViewById(R.id.textView1);
			// The label text comes from the activity's arr_seasons field, which is the same array
			// passed to this adapter in onCreate, so a position maps to the same title either way.
			label.setText(arr_seasons[position]);
			return row;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions ,int[] grantResult)
	{
		switch (requestCode)
		{
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
			{
				// Results come in request order, so indexes 0, 1 and 2 are write storage, phone
				// state and fine location; the coarse-location result is not checked.
				if ( grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED && grantResult[1] == PackageManager.PERMISSION_GRANTED && grantResult[2] == PackageManager.PERMISSION_GRANTED)
				{
					canUseExternalStorage = true;
				}
				// The toast shows whenever the flag is still false. A flag already set true in
				// onCreate stays true even if this request's results are denied.
				if(!canUseExternalStorage)
				{
					Toast.makeText(context, "Cannot use this feature without requested permission", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Passes the result to the superclass only; this activity does not start any activity for
		// a result in the code here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
