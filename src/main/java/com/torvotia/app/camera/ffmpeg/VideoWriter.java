package com.torvotia.app.camera.ffmpeg;

import com.torvotia.app.camera.VideoProfile;

/**
 * Writes one recording segment file. It writes nothing yet and never runs.
 */
public class VideoWriter
{
    public VideoWriter(final String filePath)
    {
    }

    public void init(final VideoProfile videoProfile,
                     final boolean isHD)
    {
    }

    public void start(final long startTime)
    {
    }

    public void stop()
    {
    }

    public boolean isRunning()
    {
        return false;
    }

    public long getStartTime()
    {
        return 0L;
    }

    public void onVideoFrame(final byte data[],
                             final AsyncRelease asyncRelease)
    {
    }

    public void onAudioFrame(final short data[],
                             final int size)
    {
    }
}
