package com.torvotia.upload;

import android.content.Context;

import com.torvotia.app.camera.CameraProperties;

/**
 * Registers a recorded video as local media. It registers nothing yet.
 */
public class VideoHelper {

    public static void createLocal(Context context, String videoPath, CameraProperties properties, boolean isLandscape, int cameraOrientation) {
    }
}
