/*
 * Reads the user level and orange flag from the login answer; missing keys give 0 and false, as
 * the opt calls never throw.
 */
package com.torvotia.api.models;

import com.torvotia.api.Const;

import org.json.JSONObject;

/**
 * The logged-in user as the login answer describes it.
 */
public class User {

    private int mUserLevel;
    private boolean mIsOrange;

    public User(JSONObject json) {
        mUserLevel = json.optInt(Const.user.USER_LEVEL);
        mIsOrange = json.optBoolean(Const.user.IS_ORANGE);
    }

    public int getUserLevel() {
        return mUserLevel;
    }

    public boolean isOrange() {
        return mIsOrange;
    }
}
