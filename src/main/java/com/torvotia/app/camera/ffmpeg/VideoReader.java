/*
 * Reads an .flv file back frame by frame with FFmpegFrameGrabber and hands each frame to a
 * VideoUploader, with the grabber's timestamp and frame rate, then reports completion to a
 * listener. init opens the grabber and must come before start, which reads on a new thread, or
 * startSync, which reads on the caller's thread. The grabber is stopped and released in a finally
 * block after a read. A start time of 0 is replaced by the current time, and the listener receives
 * the time actually used.
 */
package com.torvotia.app.camera.ffmpeg;

import android.util.Log;

import com.torvotia.app.camera.VideoProfile;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

public class VideoReader
{
    public static final String TAG = "Video  Reader";

    private final VideoUploader           mVideoUploader;
    private final String                  mFilePath;
    private       VideoReaderListener     mListener;
    private       FFmpegFrameGrabber      mGrabber;
    /**
     * Set by getFrame when grabFrame throws, so read can tell a grab error from the end of the
     * file.
     */
    private       boolean                 mGrabFailed;

    public VideoReader(final String filePath,
                       final VideoUploader videoUploader,
                       final VideoReaderListener listener)
    {
        mFilePath = filePath;
        mVideoUploader = videoUploader;
        mListener = listener;
    }

    public void init(final VideoProfile videoProfile)
    {
        try
        {
            Log.v(TAG, getLogPrefix() + "Init file: " + mFilePath);
            mGrabber = new FFmpegFrameGrabber(mFilePath);
            mGrabber.setSampleRate(videoProfile.audioSampleRate);
            mGrabber.setFrameRate(videoProfile.frameRate);
            mGrabber.setVideoBitrate(videoProfile.bitRate);
            mGrabber.start();
        }
        catch (FrameGrabber.Exception e)
        {
            Log.e(TAG, this.getLogPrefix() + e.getMessage());
            e.printStackTrace();
        }
    }

    public void start(final long startTimestamp)
    {
        readAsync(startTimestamp);
    }

    /**
     * Blocks the caller and returns false if any frame was refused or not grabbed, or reading threw.
     */
    public boolean startSync(final long startTimestamp)
    {
        return read(startTimestamp);
    }

    private void readAsync(final long startTime)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                read(startTime);
            }
        }).start();
    }

    private boolean read(final long startTime)
    {
        long startTimeReal = startTime;
        boolean success = true;
        try
        {
            // Example: SwitchingManager passes 0 for the first file, so that read uses the current
            // time; later files get this value back through onReadComplete and keep it.
            if (startTimeReal == 0L) startTimeReal = System.currentTimeMillis();
            Log.v(TAG, getLogPrefix() + "Reading file: " + mFilePath);
            Frame frame;
            // getFrame returns null both at end of file and on a grab error, so either one ends
            // the loop; a grab error, like a refused frame, fails the read.
            while ((frame = getFrame()) != null)
            {
                // Reading stops at the first frame the uploader refuses.
                boolean frameAccepted = mVideoUploader.onFrame(frame, mGrabber.getTimestamp(), mGrabber.getFrameRate());
                if (!frameAccepted)
                {
                    success = false;
                    break;
                }
            }
            if (mGrabFailed) success = false;
            Log.i(TAG, getLogPrefix() + "Finished reading");
            if (mListener != null)
            {
                // Completion is reported after a refusal or a grab error as well; an exception
                // thrown earlier skips it and only clears success.
                mListener.onReadComplete(mFilePath, startTimeReal);
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        finally
        {
            try
            {
                // Runs after every read, so each reader reads its file once.
                mGrabber.stop();
                mGrabber.release();
            }
            catch (FrameGrabber.Exception e)
            {
                Log.e(TAG, this.getLogPrefix() + e.getMessage());
                e.printStackTrace();
            }
        }
        return success;
    }

    private Frame getFrame()
    {
        Frame frame = null;
        try
        {
            frame = mGrabber.grabFrame();
        }
        catch (FrameGrabber.Exception e)
        {
            mGrabFailed = true;
            Log.e(TAG, this.getLogPrefix() + e.getMessage());
            e.printStackTrace();
        }
        return frame;
    }

    private String getLogPrefix()
    {
        // Log tag only: files ending in 1.flv show [1], and all others show [2].
        return mFilePath.endsWith("1.flv") ? "[1] " : "[2] ";
    }

    public interface VideoReaderListener
    {
        void onReadComplete(final String filePath, final long timestamp);
    }
}
