package com.torvotia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.torvotia.api.Const;

/**
 * Facebook sign-in and the live video's feed post, through the Facebook SDK.
 */
public class FacebookUtil {

    public interface LoginListener {
        void onLoginResult(boolean loggedIn);
    }

    private static FacebookUtil facebookUtil = null;

    private FacebookUtil() {

    }

    public static FacebookUtil getInstance() {
        if (facebookUtil == null)
            facebookUtil = new FacebookUtil();
        return facebookUtil;
    }

    /**
     * Opens the session (the SDK asks the user) and tells the listener whether it opened. An open
     * session answers at once: the camera asks again, from the switch, after a granted login.
     */
    public void login(Activity activity, final LoginListener listener, int requestCode) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            listener.onLoginResult(true);
            return;
        }
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                listener.onLoginResult(state.isOpened());
            }
        });
    }

    /**
     * Posts the video's share link to the user's feed; runs on a worker thread, so it waits for the
     * request. Without an open session nothing is posted.
     */
    public void postOnFacebook(Context context, String videoId) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Bundle params = new Bundle();
            params.putString("link", Const.Url.getFacebookPostUrl(context) + "?vid=" + videoId);
            new Request(session, "me/feed", params, HttpMethod.POST).executeAndWait();
        }
    }
}
