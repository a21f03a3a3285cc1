/*
 * Keeps the login state and the user's name, ID and email in one private preferences file. The
 * constructor opens the file and one editor that every setter shares. Each setter commits at once,
 * so a getter called afterwards sees the new value.
 */
package com.sydenex.cokestudiopk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    Context _context;

    /**
     * Only this app can read the file.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "CokeStudioAfricaSession";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    private static String TAG = "TAG";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor serves all the setters; each setter writes only its own key before
        // committing.
        editor = pref.edit();
    }

    /**
     * Sets true or false based on the user login
     *
     * @param isLoggedIn
     */
    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    /**
     * Returns the login status
     *
     * @return boolean
     */
    public boolean isLoggedIn() {
        // Returns false when the login flag has never been stored.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    /**
     * Set user name
     */
    public void setUserName(String user_name) {
        editor.putString("key_userName", user_name);
        editor.commit();
    }

    public String getUserName() {
        // Returns an empty string when no name is stored. The ID and email getters below work the
        // same way.
        return pref.getString("key_userName", "");
    }

    /**
     * Set user ID
     */
    public void setUserID(String user_id) {
        editor.putString("key_userID", user_id);
        editor.commit();
    }

    public String getUserID() {
        return pref.getString("key_userID", "");
    }

    /**
     * Set user Email
     */
    public void setUserEmail(String user_email) {
        editor.putString("key_userEmail", user_email);
        editor.commit();
    }

    public String getUserEmail() {
        return pref.getString("key_userEmail", "");
    }

}
