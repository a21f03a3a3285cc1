// Stand-in for the Facebook SDK (an ads and sign-in service, not rebuilt here): only the member the
// app calls. It contacts nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
