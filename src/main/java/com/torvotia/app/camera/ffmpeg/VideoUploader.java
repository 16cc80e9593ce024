package com.torvotia.app.camera.ffmpeg;

import android.content.Context;

import com.torvotia.app.camera.VideoProfile;

import org.bytedeco.javacv.Frame;

/**
 * Streams the frames read back from the segment files to the server. It streams nothing yet.
 */
public class VideoUploader
{
    public VideoUploader(final String videoId,
                         final VideoProfile videoProfile,
                         final Context context,
                         final int cameraOrientation,
                         final boolean withAudio)
    {
    }

    public void start(final VideoProfile videoProfile,
                      final boolean isFacebook)
    {
    }

    public void stop()
    {
    }

    /**
     * Returns false to stop the reader: no frame is taken yet.
     */
    public boolean onFrame(final Frame frame,
                           final long timestamp,
                           final double frameRate)
    {
        return false;
    }
}
