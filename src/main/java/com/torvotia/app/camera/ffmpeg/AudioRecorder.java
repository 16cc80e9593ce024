/*
 * Captures 16-bit mono PCM from the microphone at the profile's sample rate and passes each chunk
 * to VideoRecorder.onAudioFrame from its own thread, which runs at urgent-audio priority. start
 * sizes both the AudioRecord and the sample array from AudioRecord.getMinBufferSize and then calls
 * recordAsync. stop clears the running flag, joins the thread, and only then stops and releases
 * the AudioRecord, so the read loop has ended before the recorder goes away.
 */
package com.torvotia.app.camera.ffmpeg;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.torvotia.app.camera.VideoProfile;

public class AudioRecorder
{
    public static final String TAG = "AudioRecorder";

    private VideoProfile mVideoProfile;
    private VideoRecorder mVideoRecorder;
    private short[]       mAudioData;
    private AudioRecord   mAudioRecord;
    /**
     * Cleared by stop on the caller's thread and polled by the capture loop; volatile so the loop
     * sees the change.
     */
    private volatile boolean mRunning;
    private Thread        mRecorderThread;

    public AudioRecorder(VideoProfile videoProfile,
                         VideoRecorder videoRecorder)
    {
        mVideoProfile = videoProfile;
        mVideoRecorder = videoRecorder;
    }

    public void start()
    {
        int minBufferSize = AudioRecord.getMinBufferSize(mVideoProfile.audioSampleRate,
                                                         AudioFormat.CHANNEL_IN_MONO,
                                                         AudioFormat.ENCODING_PCM_16BIT);

        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                       mVideoProfile.audioSampleRate,
                                       AudioFormat.CHANNEL_IN_MONO,
                                       AudioFormat.ENCODING_PCM_16BIT,
                                       minBufferSize);
        mAudioData = new short[minBufferSize];
        recordAsync();
    }


    /**
     * Expects start to have created mAudioRecord and mAudioData; the loop ends only when stop
     * clears mRunning.
     */
    public void recordAsync()
    {
        mRunning = true;
        mAudioRecord.startRecording();
        mRecorderThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v(TAG, "AudioThread started");
                android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                while (mRunning)
                {
                    // read blocks until samples arrive and returns how many shorts it wrote, or a
                    // negative error code. Only positive counts are forwarded, and the same array
                    // is refilled on the next pass, so the consumer gets a shared buffer in which
                    // shortCount samples are valid.
                    int shortCount = mAudioRecord.read(mAudioData, 0, mAudioData.length);
                    if (shortCount > 0)
                    {
                        mVideoRecorder.onAudioFrame(mAudioData, shortCount);
                    }
                }
                Log.v(TAG, "AudioThread Finished");
            }
        });
        mRecorderThread.start();
    }


    public void stop()
    {
        mRunning = false;
        try
        {
            mRecorderThread.join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        if (mAudioRecord != null)
        {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
            Log.v(TAG, "audioRecord released");
        }
    }
}
