/*
 * Builds a title-over-page layout in code. The title comes from the song-name extra, and the URL
 * extra loads into a WebView that takes all the space below the title.
 */
package com.sydenex.cokestudiopk;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a song's lyrics page. The players pass the song name as "KEY_SONG_NAME" and the lyrics
 * page URL as "KEY_SONG_LYRICS".
 */
public class ActivityLyrics extends Activity {
    TextView tv_title;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        tv_title = new TextView(this);
        tv_title.setTextSize(20);
        tv_title.setPadding(20, 20, 20, 20);
        // A missing extra gives null, and the TextView then shows no text.
        tv_title.setText(getIntent().getStringExtra("KEY_SONG_NAME"));
        layout.addView(tv_title);
        webView = new WebView(this);
        // A height of 0 with weight 1 makes the WebView fill whatever height is left under the
        // title.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        // Links inside the page open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loading starts only after the client is installed, so redirects from the very first page
        // are also handled inside the view.
        webView.loadUrl(getIntent().getStringExtra("KEY_SONG_LYRICS"));
    }
}
