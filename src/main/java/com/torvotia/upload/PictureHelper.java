package com.torvotia.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.torvotia.app.camera.CameraProperties;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.FileRecord;
import com.torvotia.utils.LocationUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a taken picture as local media: the JPEG and its thumbnail in the media folder, a file
 * record with the place, and the upload started.
 */
public class PictureHelper {

    public static void createLocal(Context context, CameraProperties properties, String imagePath, Bitmap picture, boolean isLandscape) {
        String thumbnailPath = MediaHelper.getNewImagePath(context);
        if (save(picture, imagePath) && save(thumbnail(picture, properties), thumbnailPath)) {
            keep(context, new FileRecord(imagePath, thumbnailPath, true, isLandscape, 0));
        }
    }

    /**
     * A quarter of the picture size (CameraProperties), turned as the picture is.
     */
    static Bitmap thumbnail(Bitmap picture, CameraProperties properties) {
        boolean portrait = picture.getHeight() > picture.getWidth();
        return ThumbnailUtils.extractThumbnail(picture, portrait ? properties.getThumbHeight() : properties.getThumbWidth(),
                portrait ? properties.getThumbWidth() : properties.getThumbHeight());
    }

    static boolean save(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records the file with where it was shot and lets the upload service take it.
     */
    static void keep(Context context, FileRecord record) {
        LocationUtil.getInstance().setPlace(record);
        DatabaseHelper databaseHelper = DatabaseHelper.create(context);
        databaseHelper.createFile(record);
        databaseHelper.onDestroy();
        context.startService(new Intent(context, MediaUploadService.class));
    }
}
