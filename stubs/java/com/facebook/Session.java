// Stand-in for the Facebook Android SDK 3 session (com.facebook.Session): a sign-in service, not
// served by any registry. A session opens when asked, without a network sign-in.
package com.facebook;

import android.app.Activity;

public class Session {

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        session.mState = SessionState.OPENED;
        sActiveSession = session;
        if (callback != null) {
            callback.call(session, session.mState, null);
        }
        return session;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }
}
