/*
 * Contract that VideoRecorder drives: init, then start, then audio and video frames, then stop;
 * getStartTime reports when writing began.
 */
package com.torvotia.app.camera.ffmpeg;

import android.content.Context;

public interface IRecordingManager
{
    void init();

    void onAudioFrame(final short data[], final int size);

    void onVideoFrame(final byte data[],
                      final AsyncRelease asyncRelease);

    void start(final boolean isLandscape,
               final int cameraRotation,
               final Context context,
               final boolean withFacebook);

    void stop();

    long getStartTime();

}
