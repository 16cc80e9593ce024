package com.torvotia.utils;

import android.content.Context;

/**
 * Follows the device's location while the camera is open. It listens to nothing yet.
 */
public class LocationUtil {

    private static LocationUtil locationUtil = null;

    private LocationUtil() {

    }

    public static LocationUtil getInstance() {
        if (locationUtil == null)
            locationUtil = new LocationUtil();
        return locationUtil;
    }

    public void startListen(Context context) {
    }

    public void stopListen() {
    }
}
