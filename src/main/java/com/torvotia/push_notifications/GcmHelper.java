package com.torvotia.push_notifications;

import android.app.Activity;

/**
 * Registers the device for push messages. It registers nothing yet.
 */
public class GcmHelper {

    private static GcmHelper gcmHelper = null;

    private GcmHelper() {

    }

    public static GcmHelper getInstance() {
        if (gcmHelper == null)
            gcmHelper = new GcmHelper();
        return gcmHelper;
    }

    public void activateGcm(Activity activity) {
    }
}
