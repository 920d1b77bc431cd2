/*
 * Keeps the signed-in user and token in the private "Preference" preferences file through a
 * singleton bound to the application context. AppUtils saves them on login and clears them on
 * logout.
 */
package com.brinetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinetia.user.UserInfo;

public class SessionManager {

    private static SessionManager instance;
    private static Context appContext;

    private SessionManager(Context c) {
        appContext = c.getApplicationContext();
    }

    /**
     * Only the application Context of the first call is kept. Later arguments are ignored.
     */
    public static synchronized SessionManager getInstance(Context c) {
        if (instance == null) {
            instance = new SessionManager(c);
        }
        return instance;
    }

    public UserInfo getUserSession() {
        String user = "";
        String token = "";

        // Absent keys read as empty strings, so a signed-out state yields a UserInfo with two
        // empty fields rather than null.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);

        user = sharedPreferences.getString("user", "");
        token = sharedPreferences.getString("token", "");

        return new UserInfo(user, token);
    }

    public void saveSession(String user, String token) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editors = sharedPreferences.edit();

        editors.putString("token", token);
        editors.putString("user", user);
        // apply updates memory at once and writes to disk in the background.
        editors.apply();
    }

    public void clearSession() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editors = sharedPreferences.edit();

        // clear removes every key in "Preference", not only user and token.
        editors.clear();
        editors.apply();
    }
}
