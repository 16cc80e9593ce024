package com.torvotia.utils;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.torvotia.api.models.Media;

import java.util.Date;

public class Util {

    /**
     * A length in seconds as "mm:ss".
     */
    public static String getVideoTime(Object length) {
        int seconds = length instanceof Number ? ((Number) length).intValue() : 0;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The date in the user's date format.
     */
    public static String getDateString(long date, Context context) {
        return DateFormat.getDateFormat(context).format(new Date(date));
    }

    /**
     * The media put into the intent as a Media[] under this key, or null.
     */
    public static Media[] getMediaArray(Intent intent, String key) {
        return (Media[]) intent.getSerializableExtra(key);
    }
}
