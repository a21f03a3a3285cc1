/*
 * Builds its small screen in code with no layout file. When the button is tapped, it writes the
 * login flag through SessionManager and then finishes, so control returns to whichever screen
 * started it.
 */
package com.sydenex.cokestudiopk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the sign-in screen: the sign-in service it used is not part of this build. Its one
 * button marks the session as logged in and closes.
 */
public class ActivityLogin extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A vertical column with 20-pixel padding on each side, with the label above the button.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 20, 20, 20);
        setContentView(layout);

        TextView tv_msg = new TextView(this);
        tv_msg.setText("Sign in");
        layout.addView(tv_msg);

        Button btn_login = new Button(this);
        btn_login.setText("Log in");
        layout.addView(btn_login);

        btn_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before finish(), so it is already written by the time this
                // screen goes away.
                new SessionManager(ActivityLogin.this).setLogin(true);
                finish();
            }
        });
    }
}
