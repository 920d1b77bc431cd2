package com.brinetia.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, read from the user object the server returns, and the session's token.
 */
public class UserInfo {

    private JSONObject user;
    private String token;

    /**
     * An empty or unreadable user counts as a user with no values.
     */
    public UserInfo(String user, String token) {
        this.token = token;
        try {
            this.user = new JSONObject(user);
        } catch (JSONException e) {
            this.user = new JSONObject();
        }
    }

    public String getToken() {
        return token;
    }

    public String getFullName() {
        return user.optString("first_name") + " " + user.optString("last_name");
    }

    public boolean isTermCondition() {
        return user.optBoolean("term_condition");
    }

    public String getIsOfficer() {
        return user.optString("is_officer", "0");
    }
}
