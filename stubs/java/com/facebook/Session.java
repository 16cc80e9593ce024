// Stand-in for the Facebook Android SDK 3 session (com.facebook.Session): a sign-in service, not
// served by any registry. Opening asks the user in a plain dialog, as the SDK's login screen
// would: "Log in" opens the session, "Cancel" refuses it (CLOSED_LOGIN_FAILED).
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Session {

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        final Session session = new Session();
        sActiveSession = session;
        new AlertDialog.Builder(activity).setMessage("Log in to Facebook?").setCancelable(false)
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        session.mState = SessionState.OPENED;
                        callback.call(session, session.mState, null);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        session.mState = SessionState.CLOSED_LOGIN_FAILED;
                        callback.call(session, session.mState, null);
                    }
                }).show();
        return session;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }
}
