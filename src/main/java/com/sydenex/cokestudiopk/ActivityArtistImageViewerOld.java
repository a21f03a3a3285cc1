/*
 * Displays an artist's full image and description taken from intent extras, with an animated
 * spinner shown until Picasso finishes loading the image. onCreate sizes the scroll view and
 * spinner from the screen dimensions, and the songs button passes the artist name on to
 * ActivitySongs. Back presses and onDestroy both run clear(), which stops the spinner and
 * finishes. Any exception during setup is caught and ignored, which leaves the screen partly
 * built.
 */
package com.sydenex.cokestudiopk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydenex.cokestudiopk.support.Utilities;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ActivityArtistImageViewerOld extends Activity {
	Context context = ActivityArtistImageViewerOld.this;
	Utilities utils = new Utilities(context);

	ImageView iv_artist = null;
	ImageView iv_progress=null;
	Button btn_back,btn_songs;
	TextView tv_desc=null;
	ScrollView sv;
	String artistName;
	Intent intent;
	String KEY_NAME="key_artist_name";
	String KEY_THUMB="key_artist_thumb";
	String KEY_FULL="key_artist_full";
	String KEY_DESC="key_artist_desc";

	AnimationDrawable anim_sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artist_details_old);
		try{
			intent=getIntent();
			sv=(ScrollView)findViewById(R.id.scrollView1);
			sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
			ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams) sv.getLayoutParams();
			
			// The same offset feeds the spinner calculation below. For example, a 1920x1080 screen
			// gives (int)(1920/2.4) = 800 plus 1920/1080 = 1 in integer division, so 801 pixels.
			int top_margin=(int) (utils.getScreenHeight()/2.4);
			int margin=top_margin+(utils.getScreenHeight()/utils.getScreenWidth());
			params.setMargins(0, margin, 0, 0);
			
			iv_artist=(ImageView)findViewById(R.id.iv_artist);
			tv_desc=(TextView)findViewById(R.id.tv_desc);
			iv_progress=(ImageView)findViewById(R.id.iv_progress);
			btn_back=(Button)findViewById(R.id.btn_back);
			btn_songs=(Button)findViewById(R.id.btn_songs);
			
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
	        // Only the name is kept in a field, because the click listener needs it later; the
	        // description and image URL are read from the intent where they are used.
	        artistName=intent.getStringExtra(KEY_NAME);
	        btn_songs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the type and artist name to Utilities.saveData before starting
					// ActivitySongs with matching extras.
					Utilities.saveData(context, "KEY_TYPE", "ARTISTS_SONGS");
					Utilities.saveData(context, "KEY_ARTIST", artistName);
					Intent intent =new Intent(context, ActivitySongs.class);
		            intent.putExtra("key_type", "artists_song");
                    intent.putExtra("key_artist_song", artistName);
                    startActivity(intent);
				}
			});
			
			ViewGroup.MarginLayoutParams progress_params= (ViewGroup.MarginLayoutParams) iv_progress.getLayoutParams();
			int scroll_top=(int) (utils.getScreenHeight()/2.4);
			int scroll_margin=scroll_top+(utils.getScreenHeight()/utils.getScreenWidth());
			// For example, 801 / 2.2 = 364.09, truncated to 364, which puts the spinner in the gap
			// above the scroll view.
			int progress_top=(int) (scroll_margin/2.2);
			progress_params.setMargins(0, progress_top, 0, 0);
			iv_progress.setBackgroundResource(R.drawable.dialog_animation);
			anim_sp=(AnimationDrawable)iv_progress.getBackground();
			anim_sp.run();
			iv_progress.setVisibility(View.VISIBLE);
			
			tv_desc.setText(intent.getStringExtra(KEY_DESC));
			Picasso.with(context)
					.load(intent.getStringExtra(KEY_FULL))
			.into(iv_artist,new Callback() {
                @Override
                public void onSuccess() {
                    anim_sp.stop();
                	iv_progress.setVisibility(View.GONE);
                }
               @Override
               public void onError() {
    				anim_sp.stop();
                	iv_progress.setVisibility(View.GONE);
               }
            });
		}catch(Exception e){}
	}
	@Override
    public void onBackPressed(){
       clear();
    }
    @Override
    protected void onDestroy() {
       super.onDestroy();
       clear();
    }
    @Override 
    protected void onResume() {
        super.onResume();
    	}
    /**
     * A null anim_sp, left when setup failed before assigning it, throws inside the try and skips
     * finish().
     */
    private void clear(){
    	try{
    		iv_artist=null;
    		anim_sp.stop();
            finish();
    	}catch(Exception e){}
    }
}
