/*
 * Passes every recording call straight to one VideoWriter built for the given file, using the
 * profile given at construction. start stamps the writer with the current wall-clock time and
 * ignores its orientation, context and Facebook arguments.
 */
package com.torvotia.app.camera.ffmpeg;

import android.content.Context;

import com.torvotia.app.camera.VideoProfile;

/**
 * Records into one FLV file without uploading.
 */
public class WritingManager implements IRecordingManager
{
    private final VideoWriter  mVideoWriter;
    private final VideoProfile mVideoProfile;

    public WritingManager(final String filePath,
                          final VideoProfile videoProfile)
    {
        mVideoWriter = new VideoWriter(filePath);
        mVideoProfile = videoProfile;
    }

    @Override
    public void init()
    {
        // The false flag does nothing in VideoWriter.init, which only keeps the profile; init must
        // run before start, because start reads the profile's sizes and rates.
        mVideoWriter.init(mVideoProfile, false);
    }

    @Override
    public void onAudioFrame(final short data[], final int size)
    {
        mVideoWriter.onAudioFrame(data, size);
    }

    @Override
    public void onVideoFrame(final byte data[],
                             final AsyncRelease asyncRelease)
    {
        mVideoWriter.onVideoFrame(data, asyncRelease);
    }

    @Override
    public void start(final boolean isLandscape,
                      final int cameraRotation,
                      final Context context,
                      final boolean withFacebook)
    {
        mVideoWriter.start(System.currentTimeMillis());
    }

    @Override
    public void stop()
    {
        mVideoWriter.stop();
    }

    @Override
    public long getStartTime()
    {
        // Zero until start has run.
        return mVideoWriter.getStartTime();
    }
}
