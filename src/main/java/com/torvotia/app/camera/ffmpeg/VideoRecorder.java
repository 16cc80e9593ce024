/*
 * Chooses a recording manager and connects microphone capture to it. init picks SwitchingManager
 * when facebookLive is set and WritingManager otherwise, gives it a fresh video path plus .flv,
 * and creates an AudioRecorder that calls back into onAudioFrame. start starts the manager before
 * audio capture. stop stops audio capture first, whose thread is joined, so no audio frames arrive
 * while the manager stops.
 */
package com.torvotia.app.camera.ffmpeg;

import android.content.Context;
import android.media.AudioManager;

import com.torvotia.app.camera.VideoProfile;
import com.torvotia.upload.MediaHelper;

public class VideoRecorder
{
    public static final String TAG = "VideoRecorder";

    private Context       mContext;
    private VideoProfile  mVideoProfile;

    private IRecordingManager mRecordingManager;
    private AudioRecorder     mAudioRecorder;
    private boolean           mRecording;
    private boolean           mFacebookLive;

    public VideoRecorder(final Context context,
                         final VideoProfile videoProfile)
    {
        mContext = context;
        mVideoProfile = videoProfile;
    }

    /**
     * Must run before start; each call picks a new path and builds a new manager and
     * AudioRecorder.
     */
    public void init(final boolean facebookLive)
    {
        mFacebookLive = facebookLive;
        String path = MediaHelper.getNewVideoPath(mContext);
        // Example: a path /v/a becomes /v/a.flv, from which SwitchingManager derives /v/a0.flv
        // through /v/a3.flv.
        mRecordingManager = facebookLive ?
                            new SwitchingManager(path + ".flv", mVideoProfile, mContext) :
                            new WritingManager(path + ".flv", mVideoProfile);
        mRecordingManager.init();
        mAudioRecorder = new AudioRecorder(mVideoProfile, this);
    }

    public void start(final boolean isLandscape,
                      final int rotation,
                      final boolean withFacebook)
    {
        mRecording = true;
        // With SwitchingManager, start sets the current writer before returning, so it exists
        // before the audio thread delivers its first frame.
        mRecordingManager.start(isLandscape, rotation, mContext, withFacebook);
        mAudioRecorder.start();
        AudioManager manager =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Mutes the system stream for recording; stop() restores it.
        manager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
    }

    public void onVideoFrame(final byte[] data,
                             final AsyncRelease asyncRelease)
    {
        mRecordingManager.onVideoFrame(data, asyncRelease);
    }


    public void onAudioFrame(final short data[],
                             final int size)
    {
        mRecordingManager.onAudioFrame(data, size);
    }

    public void stop()
    {
        mAudioRecorder.stop();
        mRecordingManager.stop();
        mRecording = false;
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
                .setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

    /**
     * Set by start() and cleared by stop().
     */
    public boolean isRecording()
    {
        return mRecording;
    }
}
