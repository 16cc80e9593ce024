package com.torvotia.app.camera.ffmpeg;

import android.content.Context;

import com.torvotia.app.camera.VideoProfile;

/**
 * Records into one file without uploading. It records nothing yet.
 */
public class WritingManager implements IRecordingManager
{
    public WritingManager(final String filePath,
                          final VideoProfile videoProfile)
    {
    }

    @Override
    public void init()
    {
    }

    @Override
    public void onAudioFrame(final short data[], final int size)
    {
    }

    @Override
    public void onVideoFrame(final byte data[],
                             final AsyncRelease asyncRelease)
    {
    }

    @Override
    public void start(final boolean orientation,
                      final int cameraRotation,
                      final Context context,
                      final boolean withFacebook)
    {
    }

    @Override
    public void stop()
    {
    }

    @Override
    public long getStartTime()
    {
        return 0L;
    }
}
