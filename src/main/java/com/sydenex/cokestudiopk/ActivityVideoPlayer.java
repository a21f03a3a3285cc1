/*
 * Streams the URL extra in a centred VideoView on a black frame, with a MediaController for
 * pausing and seeking. Playback is requested as soon as the screen is created. When the screen is
 * destroyed it clears the video flag of all three player screens.
 */
package com.sydenex.cokestudiopk;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the song video whose URL arrives as the "key_video" extra. The players raise their
 * vid_isPlaying flags before starting this screen; leaving it lowers them again, so SongService
 * stops pausing the audio.
 */
public class ActivityVideoPlayer extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // The width fills the screen and the height wraps the video, and the view is centred on
        // the black background.
        layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("key_video")));
        // start() may be called before the stream is prepared; VideoView begins playback once
        // preparation finishes.
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // All three flags are cleared whichever player opened this screen, because the screen does
        // not record which one did.
        super.onDestroy();
        ActivityPlayer.vid_isPlaying = false;
        ActivityPlayerDL.vid_isPlaying = false;
        ActivityPlayerPL.vid_isPlaying = false;
    }
}
