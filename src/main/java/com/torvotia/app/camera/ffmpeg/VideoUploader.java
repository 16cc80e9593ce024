package com.torvotia.app.camera.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.app.camera.VideoProfile;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.OpenCVFrameConverter;

/**
 * Streams the frames read back from the segment files to the server's stream URL (FLV, H.264 and
 * AAC), makes the thumbnails on the way and uploads one, and marks the video ready when stopped.
 */
public class VideoUploader
{
    public static final String TAG = "VideoUploader";

    private final String        mVideoId;
    private final Context       mContext;
    private final boolean       mWithAudio;
    private final ThumbCreator  mThumbCreator;
    private FFmpegFrameRecorder mRecorder;
    private final OpenCVFrameConverter.ToIplImage mConverter = new OpenCVFrameConverter.ToIplImage();
    private boolean             mThumbUploaded;

    public VideoUploader(final String videoId,
                         final VideoProfile videoProfile,
                         final Context context,
                         final int cameraOrientation,
                         final boolean withAudio)
    {
        mVideoId = videoId;
        mContext = context;
        mWithAudio = withAudio;
        mThumbCreator = new ThumbCreator(context, videoProfile, videoId);
    }

    public synchronized void start(final VideoProfile videoProfile,
                                   final boolean isFacebook)
    {
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(Const.Url.getStreamVideoUrl(mContext, mVideoId),
                                                               videoProfile.width, videoProfile.height, mWithAudio ? 1 : 0);
        recorder.setFormat("flv");
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
        recorder.setVideoOption("preset", "ultrafast");
        recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
        recorder.setFrameRate(videoProfile.frameRate);
        recorder.setVideoBitrate(videoProfile.bitRate);
        recorder.setSampleRate(videoProfile.audioSampleRate);
        try
        {
            recorder.start();
            mRecorder = recorder;
        }
        catch (FrameRecorder.Exception e)
        {
            Log.e(TAG, "Cannot stream " + mVideoId, e);
        }
    }

    /**
     * Returns false, which stops the reader, when the stream could not be opened or written.
     */
    public synchronized boolean onFrame(final Frame frame,
                                        final long timestamp,
                                        final double frameRate)
    {
        if (mRecorder == null)
        {
            return false;
        }
        try
        {
            if (frame.image != null)
            {
                long time = timestamp / 1000;
                if (mThumbCreator.needToCreateThumb(time))
                {
                    mThumbCreator.createThumb(mConverter.convert(frame), time);
                    // From 2 s on the last thumb is made: upload it now, which posts the video.
                    if (time >= ThumbCreator.THUMB_TIMESTAMP)
                    {
                        mThumbCreator.uploadThumbAsync();
                        mThumbUploaded = true;
                    }
                }
                if (timestamp > mRecorder.getTimestamp())
                {
                    mRecorder.setTimestamp(timestamp);
                }
            }
            if (frame.image != null || mWithAudio)
            {
                mRecorder.record(frame);
            }
            return true;
        }
        catch (FrameRecorder.Exception e)
        {
            Log.e(TAG, "Cannot stream a frame of " + mVideoId, e);
            return false;
        }
    }

    /**
     * Runs on a reader's thread once every file is read.
     */
    public synchronized void stop()
    {
        UrlGenerator url = new UrlGenerator(mContext, Const.request.SET_VIDEO_READY, Const.parameters.MEDIA_ID, mVideoId);
        if (mRecorder != null)
        {
            // The server learns a live video's length (in seconds) only here.
            url.append(Const.parameters.VIDEO_LENGTH, String.valueOf(mRecorder.getTimestamp() / 1000000));
            try
            {
                mRecorder.stop();
                mRecorder.release();
            }
            catch (FrameRecorder.Exception e)
            {
                Log.e(TAG, "Cannot close the stream of " + mVideoId, e);
            }
        }
        // A recording shorter than 2 s has only early thumbs.
        if (!mThumbUploaded)
        {
            mThumbCreator.uploadThumb();
        }
        ApiConnect.getInstance().httpGet(mContext, url);
    }
}
