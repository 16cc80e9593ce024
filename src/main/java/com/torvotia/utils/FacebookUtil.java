package com.torvotia.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Facebook sign-in and posts. It signs in to nothing yet.
 */
public class FacebookUtil {

    public interface LoginListener {
        void onLoginResult(boolean bSaveSession);
    }

    private static FacebookUtil facebookUtil = null;

    private FacebookUtil() {

    }

    public static FacebookUtil getInstance() {
        if (facebookUtil == null)
            facebookUtil = new FacebookUtil();
        return facebookUtil;
    }

    public void login(Activity activity, LoginListener listener, int requestCode) {
    }

    public void postOnFacebook(Context context, String videoId) {
    }
}
