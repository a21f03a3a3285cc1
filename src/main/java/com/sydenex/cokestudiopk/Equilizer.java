/*
 * Builds a scrolling column of band labels and SeekBars in code and attaches a new Equalizer to
 * the audio session of SongService.mp. Each bar's position maps to one band's level. A bar writes
 * its level to the equalizer while it moves, with no separate apply step. Each opening of the
 * screen releases the stored equalizer and replaces it with a fresh one.
 */
package com.sydenex.cokestudiopk;

import android.app.Activity;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydenex.cokestudiopk.song_helper.service.SongService;

/**
 * Equalizer on the audio session of SongService's player, one SeekBar per band. The equalizer is
 * kept in a static field so the levels stay applied after this screen closes.
 */
public class Equilizer extends Activity {
    /**
     * Released and replaced in every onCreate, so at most one equalizer made by this screen holds
     * the session at any time.
     */
    static Equalizer mEqualizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 20, 20, 20);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);

        TextView tv_title = new TextView(this);
        tv_title.setTextSize(20);
        tv_title.setText("Equalizer");
        layout.addView(tv_title);

        // Opened from the player bar, which shows only while SongService is running, so its
        // player exists. The earlier equalizer is released before one is made on the current
        // session.
        if (mEqualizer != null)
            mEqualizer.release();
        // Priority 0 is the normal priority; the session ID ties the effect to the output of
        // SongService.mp.
        mEqualizer = new Equalizer(0, SongService.mp.getAudioSessionId());
        mEqualizer.setEnabled(true);

        final short minLevel = mEqualizer.getBandLevelRange()[0];
        final short maxLevel = mEqualizer.getBandLevelRange()[1];

        for (short i = 0; i < mEqualizer.getNumberOfBands(); i++) {
            final short band = i;

            TextView tv_freq = new TextView(this);
            // getCenterFreq returns milliHertz, so 60000 becomes "60 Hz"; integer division drops
            // any fraction.
            tv_freq.setText((mEqualizer.getCenterFreq(band) / 1000) + " Hz");
            layout.addView(tv_freq);

            // Levels are in millibels from minLevel to maxLevel; the bar runs from 0.
            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(maxLevel - minLevel);
            // For a range of -1500 to 1500 millibels the bar's max is 3000, and a band currently
            // at 0 mB starts at progress 1500.
            seekBar.setProgress(mEqualizer.getBandLevel(band) - minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The reverse shift: progress 1500 gives 1500 + (-1500) = 0 mB. The listener
                    // is attached only after the initial setProgress, so that first positioning
                    // writes nothing back.
                    mEqualizer.setBandLevel(band, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(seekBar);
        }
    }
}
