package com.torvotia.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.torvotia.app.camera.CameraProperties;
import com.torvotia.database.FileRecord;

import java.io.File;

/**
 * Keeps a recorded video as local media: a thumbnail of its first frame, a file record with its
 * length and place, and the upload started.
 */
public class VideoHelper {

    public static void createLocal(Context context, String videoPath, CameraProperties properties, boolean isLandscape, int cameraOrientation) {
        if (!new File(videoPath).exists()) {
            // the recorder stopped before any frame
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration = null;
        Bitmap frame = null;
        try {
            retriever.setDataSource(videoPath);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // the retriever turns the frame upright by the rotation the recorder stored
            frame = retriever.getFrameAtTime();
            retriever.release();
        } catch (Exception e) {
            // a file the retriever cannot read is kept without thumbnail and length
            e.printStackTrace();
        }
        String thumbnailPath = MediaHelper.getNewImagePath(context);
        if (frame == null || !PictureHelper.save(PictureHelper.thumbnail(frame, properties), thumbnailPath)) {
            thumbnailPath = null;
        }
        int seconds = duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        PictureHelper.keep(context, new FileRecord(videoPath, thumbnailPath, false, isLandscape, seconds));
    }
}
