// Stand-in for the Facebook Android SDK 3 session states (com.facebook.SessionState).
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED_LOGIN_FAILED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
