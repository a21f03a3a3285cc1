/*
 * A dialog that fills the window and loads the given url in its WebView when it is created; the
 * url cannot change after construction.
 */
package com.sydenex.cokestudiopk.support;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sydenex.cokestudiopk.R;

/**
 * Shows the survey page at url inside the dialog; the close button dismisses it.
 */
public class DialogueSurvey extends Dialog {
    String url;

    public DialogueSurvey(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogue_survey);
        // Applied after setContentView so the dialog spans the whole window instead of wrapping
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The survey's pages stay in this WebView instead of opening a browser.
        WebView wv_survey = (WebView) findViewById(R.id.wv_survey);
        wv_survey.setWebViewClient(new WebViewClient());
        // The WebView's settings are left at their defaults, so JavaScript stays off for the
        // loaded page.
        wv_survey.loadUrl(url);

        ((Button) findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
