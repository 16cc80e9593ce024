/*
 * Every value lives in one private SharedPreferences file, "user_settings", reached through the
 * single shared instance; the static first-time helpers go through that instance too. A first-time
 * flag counts as cleared once any value is stored under its key, since readers check only for null
 * and not the stored text.
 */
package com.torvotia.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key/value store (phone number, password, preferences, first-time flags).
 */
public class UserSettings {

    private static final String FIRST_TIME_OPEN = "preferences_first_time_open";
    private static final String FIRST_TIME_SHOOTING = "preferences_first_time_shooting";

    public static int counter = 0;
    public static boolean IsFirst = false;

    private static final UserSettings sInstance = new UserSettings();

    public static UserSettings getInstance() {
        return sInstance;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    /**
     * Null when the key was never set.
     */
    public String getSetting(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public void setSetting(Context context, String key, String value) {
        // apply() makes the value visible to the next getString at once and writes the file to
        // disk in the background.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean isFirstTimeOpen(Context context) {
        // True only while the key is absent; no method here removes it, so after setFirstTimeOpen
        // this stays false until the app's data is cleared.
        return sInstance.getSetting(context, FIRST_TIME_OPEN) == null;
    }

    public static void setFirstTimeOpen(Context context) {
        sInstance.setSetting(context, FIRST_TIME_OPEN, String.valueOf(false));
    }

    public static boolean isFirstTimeShooting(Context context) {
        return sInstance.getSetting(context, FIRST_TIME_SHOOTING) == null;
    }

    public static void setFirstTimeShooting(Context context) {
        sInstance.setSetting(context, FIRST_TIME_SHOOTING, String.valueOf(false));
    }
}
