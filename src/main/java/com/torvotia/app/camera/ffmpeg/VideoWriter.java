package com.torvotia.app.camera.ffmpeg;

import android.util.Log;

import com.torvotia.app.camera.VideoProfile;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;

/**
 * Writes one recording segment: camera frames (NV21) and microphone samples into an FLV file,
 * stamped from the start time that all segments share.
 */
public class VideoWriter
{
    public static final String TAG = "VideoWriter";

    private final String        mFilePath;
    private VideoProfile        mVideoProfile;
    private FFmpegFrameRecorder mRecorder;
    private long                mStartTime;
    private volatile boolean    mRunning;

    public VideoWriter(final String filePath)
    {
        mFilePath = filePath;
    }

    /**
     * Only keeps the profile: FFmpeg is loaded when writing starts, not when a writer is prepared.
     */
    public void init(final VideoProfile videoProfile,
                     final boolean isHD)
    {
        mVideoProfile = videoProfile;
    }

    public synchronized void start(final long startTime)
    {
        mStartTime = startTime;
        mRecorder = new FFmpegFrameRecorder(mFilePath, mVideoProfile.width, mVideoProfile.height, 1);
        mRecorder.setFormat("flv");
        mRecorder.setFrameRate(mVideoProfile.frameRate);
        mRecorder.setVideoBitrate(mVideoProfile.bitRate);
        mRecorder.setSampleRate(mVideoProfile.audioSampleRate);
        try
        {
            mRecorder.start();
            mRunning = true;
        }
        catch (FrameRecorder.Exception e)
        {
            Log.e(TAG, "Cannot write " + mFilePath, e);
        }
    }

    public synchronized void stop()
    {
        mRunning = false;
        try
        {
            mRecorder.stop();
            mRecorder.release();
        }
        catch (FrameRecorder.Exception e)
        {
            Log.e(TAG, "Cannot close " + mFilePath, e);
        }
    }

    public boolean isRunning()
    {
        return mRunning;
    }

    public long getStartTime()
    {
        return mStartTime;
    }

    /**
     * Frames that come before start or after stop are dropped; the buffer always goes back.
     */
    public synchronized void onVideoFrame(final byte data[],
                                          final AsyncRelease asyncRelease)
    {
        try
        {
            if (mRunning)
            {
                // FFmpeg stamps frames by number, so only a later time moves it on.
                long timestamp = 1000L * (System.currentTimeMillis() - mStartTime);
                if (timestamp > mRecorder.getTimestamp())
                {
                    mRecorder.setTimestamp(timestamp);
                }
                mRecorder.recordImage(mVideoProfile.width, mVideoProfile.height, Frame.DEPTH_UBYTE, 2,
                                      mVideoProfile.width, avutil.AV_PIX_FMT_NV21, ByteBuffer.wrap(data));
            }
        }
        catch (FrameRecorder.Exception e)
        {
            Log.e(TAG, "Cannot write a frame to " + mFilePath, e);
        }
        finally
        {
            asyncRelease.releaseBuffer(data);
        }
    }

    /**
     * The caller refills data after this returns; the recorder copies the samples.
     */
    public synchronized void onAudioFrame(final short data[],
                                          final int size)
    {
        try
        {
            if (mRunning)
            {
                mRecorder.recordSamples(ShortBuffer.wrap(data, 0, size));
            }
        }
        catch (FrameRecorder.Exception e)
        {
            Log.e(TAG, "Cannot write samples to " + mFilePath, e);
        }
    }
}
