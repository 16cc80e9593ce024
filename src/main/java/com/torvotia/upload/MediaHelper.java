package com.torvotia.upload;

import android.content.Context;

import com.forgottensystems.multiimagechooserV2.File;
import com.torvotia.api.models.Media;

import java.util.ArrayList;

/**
 * Paths of new media files and the local side of uploads. Storage is not set up yet, so
 * validateFilesystem() refuses every capture.
 */
public class MediaHelper {

    public interface UploadCompleteListener {
        void onComplete(Media[] mediaList);
    }

    public static String getNewVideoPath(Context context) {
        return null;
    }

    public static String getNewImagePath(Context context) {
        return null;
    }

    public static boolean validateFilesystem(Context context) {
        return false;
    }

    public static void uploadLocals(Context context, ArrayList<File> files, UploadCompleteListener listener) {
    }

    public static void deleteLocal(Context context, String mediaID) {
    }
}
