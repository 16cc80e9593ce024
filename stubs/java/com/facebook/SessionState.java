// Stand-in for the Facebook Android SDK 3 session states (com.facebook.SessionState).
package com.facebook;

public enum SessionState {
    CREATED, OPENED
}
