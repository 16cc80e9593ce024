/*
 * Resizes raw frames into thumbnails, saves them as files, uploads one of them for a video id, and
 * then triggers a single FacebookUtil post. needToCreateThumb decides for a frame timestamp
 * whether createThumb should run. Frames before THUMB_TIMESTAMP replace the first thumbnail,
 * spaced more than THUMB_INTERVAL apart, and one later frame sets the second thumbnail.
 * uploadThumb prefers the second thumbnail and posts once, either after the upload or after a
 * 15000 ms timer, whichever runs first.
 */
package com.torvotia.app.camera.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.app.camera.VideoProfile;
import com.torvotia.upload.MediaHelper;
import com.torvotia.utils.FacebookUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_highgui;
import org.bytedeco.javacpp.opencv_imgproc;

public class ThumbCreator
{
    public static final int THUMB_TIMESTAMP = 2000;
    public static final int THUMB_INTERVAL  = 500;
    private VideoProfile mVideoProfile;
    private String mVideoId;

    private Context mContext;

    private String mFirstThumbPath;
    private String mSecondThumbPath;
    private long   mLastThumbTaken;
    private boolean mPostedToFacebook;

    public ThumbCreator(final Context context,
                        final VideoProfile videoProfile,
                        final String videoId)
    {
        mContext = context;
        mVideoProfile = videoProfile;
        mVideoId = videoId;
    }

    public String createThumb(final opencv_core.IplImage rawImage,
                              final long timestamp)
    {
        // Only the size changes, to the profile's thumb dimensions; the source's depth and channel
        // count are kept.
        opencv_core.IplImage result = opencv_core.IplImage.create(mVideoProfile.thumbWidth,
                                          mVideoProfile.thumbHeight,
                                          rawImage.depth(),
                                          rawImage.nChannels());
        opencv_imgproc.cvResize(rawImage, result, opencv_imgproc.INTER_LINEAR);
        try
        {
            String path = MediaHelper.getNewImagePath(mContext);
            File file = new File(path);
            // createNewFile returns false if the path already exists; in that case nothing is
            // saved and neither path changes.
            if (file.createNewFile())
            {
                opencv_highgui.cvSaveImage(path, result);
                if (timestamp < THUMB_TIMESTAMP)
                {
                    mFirstThumbPath = path;
                    mLastThumbTaken = timestamp;
                }
                else
                {
                    mSecondThumbPath = path;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The saved path is recorded in mFirstThumbPath or mSecondThumbPath; the return value is
        // always null.
        return null;
    }

    public boolean needToCreateThumb(final long timestamp)
    {
        if (timestamp < THUMB_TIMESTAMP)
        {
            // Example: with a first thumbnail at 600, a frame at 1000 is skipped because 400 is
            // not over 500, and a frame at 1200 is taken. While no first thumbnail exists, any
            // early frame qualifies.
            return mFirstThumbPath == null || timestamp - mLastThumbTaken > THUMB_INTERVAL;
        }
        else
        {
            return mSecondThumbPath == null;
        }
    }

    public void uploadThumbAsync()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                uploadThumb();
            }
        }).start();
    }

    public void uploadThumb()
    {
        if (mSecondThumbPath != null || mFirstThumbPath != null)
        {
            String path = (mSecondThumbPath == null) ? mFirstThumbPath : mSecondThumbPath;
            try
            {
                String url = Const.Url.getUploadThumbUrl(mContext) + "?imgid=" + mVideoId;

                // Posts to Facebook after 15 s even if the upload is still running. If upload
                // throws, this timer still fires, and then ends its thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        postToFacebook();
                        timer.cancel();
                    }
                }, 15000L);

                Log.e("FacebookLala", "Uploading thumb");
                ApiConnect.getInstance().upload(path, "thumb", url, "image/jpeg", false);
                // After a successful upload the timeout is cancelled and the direct call below
                // does the post; if upload throws, this line is skipped.
                timer.cancel();

                postToFacebook();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is checked and set under the object lock, so the timer thread and the upload thread
     * post at most once between them.
     */
    private synchronized  void postToFacebook()
    {
        if (!mPostedToFacebook)
        {
            FacebookUtil.getInstance().postOnFacebook(mContext, mVideoId);
            mPostedToFacebook = true;
        }
    }
}
