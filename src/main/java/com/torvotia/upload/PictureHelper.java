package com.torvotia.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvotia.app.camera.CameraProperties;

/**
 * Saves a taken picture as local media. It saves nothing yet.
 */
public class PictureHelper {

    public static void createLocal(Context context, CameraProperties properties, String imagePath, Bitmap picture, boolean isLandscape) {
    }
}
