/*
 * Each public method returns one of two resource ids: the orange one when ApplicationSettings'
 * current user is flagged orange, otherwise the default one. Every call reads the current user
 * again, so the look follows a change of user without any cache to clear.
 */
package com.torvotia.app.ui_framework;

import android.content.Context;

import com.torvotia.R;
import com.torvotia.api.models.User;
import com.torvotia.settings.ApplicationSettings;

/**
 * Picks the orange variant of a colour or drawable for users of the Orange network.
 */
public class OrangeHelper {

    private static boolean isOrange(Context context) {
        User user = ApplicationSettings.getInstance(context).getCurrentUser();
        // With no current user the default resources are used, so screens shown before login get
        // the default look.
        return user != null && user.isOrange();
    }

    public static int allMyVideosBG(Context context) {
        return isOrange(context) ? R.drawable.all_my_videos_bg_orange : R.drawable.all_my_videos_bg;
    }

    public static int mediaTitleRightColor(Context context) {
        return isOrange(context) ? R.color.media_title_right_orange : R.color.media_title_right;
    }

    public static int mediaTitleLeftColor(Context context) {
        return isOrange(context) ? R.color.media_title_left_orange : R.color.media_title_left;
    }

    public static int sendTo(Context context) {
        return isOrange(context) ? R.drawable.send_to_orange : R.drawable.send_to;
    }

    public static int share(Context context) {
        return isOrange(context) ? R.drawable.share_icon_orange : R.drawable.share_icon;
    }
}
