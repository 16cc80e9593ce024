/*
 * Records into four rotating .flv files with two ReaderWriterManagers that take turns, so one file
 * is written while an earlier one is read back into a VideoUploader. start writes file 0; once the
 * createVideo request returns, two timer steps move writing to file 1 and then to file 2, and
 * reading of file 0 begins. After that, each reader completion swaps the managers' roles. stop
 * ends writing and enters ReadOnly, which reads the remaining files and then stops the uploader.
 * Transitions synchronize on this, while frame routing takes only mSwitchLock.
 */
package com.torvotia.app.camera.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Result;
import com.torvotia.app.camera.VideoProfile;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchingManager implements ReaderWriterManager.ReaderWriterListener,
        IRecordingManager
{
    private static final String TAG = "VideoSwitchingManager";
    /**
     * Guards mCurrentWriter for the frame methods, so camera and audio threads wait only for the
     * brief writer swap and not for the synchronized transitions that prepare readers and writers.
     */
    private final Object mSwitchLock = new Object();
    /**
     * Delay in ms before each scheduled writeOnly step; file 1 is written for about this long
     * before read-back starts.
     */
    private static final int WRITE_ONLY_THRESHOLD = 4000;

    private String              mVideoId;
    private ReaderWriterManager mReaderWriterManager1;
    private ReaderWriterManager mReaderWriterManager2;
    private WorkingState        mWorkingState;
    private ReaderWriterManager mCurrentWriter;
    private long                mStartTime;
    /**
     * 1 once file 0 is being written and 2 once file 1 is. It stays 2 through ReadAndWrite, and
     * readOnly then counts it down as it reads the files still left.
     */
    private int                 mWritingCycles;
    private final VideoProfile mVideoProfile;
    private final Context      mContext;
    private VideoUploader      mVideoUploader;

    public SwitchingManager(final String pathPrefix,
                            final VideoProfile videoProfile,
                            final Context context)
    {
        mVideoProfile = videoProfile;
        mContext = context;
        mReaderWriterManager1 = new ReaderWriterManager(0, 0, pathPrefix, videoProfile, this);
        mReaderWriterManager2 = new ReaderWriterManager(0, 0, pathPrefix, videoProfile, this);
    }


    private enum WorkingState
    {WriteOnly, ReadAndWrite, ReadOnly}

    /**
     * Takes one start-up step per call, chosen by mWritingCycles. It does nothing once the state
     * has left WriteOnly, so a timer that fires after stop changes nothing.
     */
    private synchronized void writeOnly()
    {
        Log.i(TAG, getStateString("writeOnly"));
        if (mWorkingState == WorkingState.WriteOnly)
        {
            if (mWritingCycles == 0)
            {
                mStartTime = System.currentTimeMillis();
                mReaderWriterManager1.write(mStartTime);
                mCurrentWriter = mReaderWriterManager1;
                mWritingCycles += 1;
            }
            else if (mWritingCycles == 1)
            {
                // File 1 is started before the swap and file 0 is stopped after it, so frames
                // arriving during the switch find a started writer.
                mReaderWriterManager2.setWriterNumber(1);
                mReaderWriterManager2.prepareWriting();
                mReaderWriterManager2.write(mStartTime);
                synchronized (mSwitchLock)
                {
                    mCurrentWriter = mReaderWriterManager2;
                }
                mReaderWriterManager1.stopWriting();
                mWritingCycles += 1;
                scheduleWriteOnly();
            }
            else
            {
                // Manager 1 reads file 0 and writes file 2; its read start time 0 is replaced by
                // the current time in VideoReader. Manager 2, with file 1 finished, is prepared to
                // read file 1 and write file 3 when that first read completes.
                mWorkingState = WorkingState.ReadAndWrite;
                mReaderWriterManager1.setNumbers(2, 0);
                mReaderWriterManager1.prepare();
                mReaderWriterManager1.readAndWrite(0L, mStartTime);
                synchronized (mSwitchLock)
                {
                    mCurrentWriter = mReaderWriterManager1;
                }
                mReaderWriterManager2.stopWriting();
                mReaderWriterManager2.setNumbers(3, 1);
                mReaderWriterManager2.prepare();
            }
        }
    }


    /**
     * Runs on each reader completion in ReadAndWrite. The read start time is handed on, so later
     * reads keep the first read's time base, while writers always get mStartTime.
     */
    private synchronized void readAndWrite(final ReaderWriterManager workedManager,
                                           final ReaderWriterManager preparedManager,
                                           final long startReadTimestamp)
    {
        Log.i(TAG, getStateString("readAndWrite"));
        preparedManager.readAndWrite(startReadTimestamp, mStartTime);
        synchronized (mSwitchLock)
        {
            mCurrentWriter = preparedManager;
        }
        // setNumbers takes (writer, reader), so this swaps them. Writer 2 and reader 0 become
        // writer 0 and reader 2: the file just read is rewritten next and the file just written is
        // read next, giving reads 0, 1, 2, 3, 0.
        workedManager.setNumbers(workedManager.getReaderNumber(), workedManager.getWriterNumber());
        workedManager.prepare();
    }


    /**
     * After stop, reads one remaining file per reader completion and points the finished manager
     * at the file after the one now starting. After an early stop with two cycles, file 0 and then
     * file 1 are read, and the next call finds 0 cycles and stops the uploader.
     */
    private synchronized void readOnly(final ReaderWriterManager workedManager,
                                       final ReaderWriterManager preparedManager,
                                       final long startReadTimestamp)
    {
        Log.i(TAG, getStateString("readOnly"));
        if (mWritingCycles > 0)
        {
            preparedManager.read(startReadTimestamp);
            // Example: a prepared reader of 1 gives (1 + 1) % 4 = 2, and a reader of 3 wraps to 0.
            workedManager.setReaderNumber((preparedManager.getReaderNumber() + 1) % 4);
            workedManager.prepareReading();
            mWritingCycles -= 1;
        }
        else if (mVideoUploader != null)
        {
            mVideoUploader.stop();
        }
    }

    private void scheduleWriteOnly()
    {
        Log.i(TAG, getStateString("scheduleWriteOnly"));
        // Each call creates a new Timer, which runs the task once and then ends its thread.
        final Timer timer = new Timer("SwitchingManager");
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Log.i(TAG, getStateString("schedulerThread"));
                writeOnly();
                timer.cancel();
            }
        }, WRITE_ONLY_THRESHOLD);
    }

    public String getStateString(final String method)
    {
        final String cw;
        final String time;
        if (mCurrentWriter == null)
        {
            cw = "null";
            time = "0";
        }
        else if (mCurrentWriter == mReaderWriterManager1)
        {
            cw = "1";
            time = String.valueOf(System.currentTimeMillis() - mCurrentWriter.getStartTime());
        }
        else
        {
            cw = "2";
            time = String.valueOf(System.currentTimeMillis() - mCurrentWriter.getStartTime());
        }
        return "State: " +
               mWorkingState +
               ", Video time: " +
               time +
               ", Writing Cycles: " +
               mWritingCycles +
               ", CurrentWriter: " +
               cw +
               ", Method:" +
               method;
    }

    /**
     * Before the third writeOnly step, no reader is running whose completion could drive readOnly.
     * The drain is therefore started here on a new thread, reading file 0 on the manager that is
     * not the current writer; readOnly is synchronized, so that thread proceeds only after stop
     * returns.
     */
    @Override
    public synchronized void stop()
    {
        Log.i(TAG, getStateString("stop"));
        mReaderWriterManager1.stopWriting();
        mReaderWriterManager2.stopWriting();
        WorkingState oldWorkingState = mWorkingState;
        mWorkingState = WorkingState.ReadOnly;
        if (oldWorkingState == WorkingState.WriteOnly)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    ReaderWriterManager manager;
                    if (mCurrentWriter == mReaderWriterManager1)
                    {
                        manager = mReaderWriterManager2;
                    }
                    else
                    {
                        manager = mReaderWriterManager1;
                    }
                    manager.setReaderNumber(0);
                    manager.prepareReading();
                    readOnly(mCurrentWriter, manager, 0L);
                }
            }).start();
        }
    }


    /**
     * Must precede start. It prepares manager 1 to write file 0, which the first writeOnly step
     * starts, and it sets WriteOnly, without which writeOnly does nothing.
     */
    @Override
    public synchronized void init()
    {
        Log.i(TAG, getStateString("init"));
        mReaderWriterManager1.setWriterNumber(0);
        mReaderWriterManager1.prepareWriting();
        mWorkingState = WorkingState.WriteOnly;
    }

    /**
     * Writes file 0 at once, and runs the network request on a new thread so that start returns
     * without waiting for it.
     */
    @Override
    public synchronized void start(final boolean isLandscape,
                                   final int cameraOrientation,
                                   final Context context,
                                   final boolean isFacebook)
    {
        Log.i(TAG, getStateString("start"));
        writeOnly();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i(TAG, getStateString("UploaderThread"));
                UrlGenerator urlGenerator = new UrlGenerator(mContext, "createVideo", "isPicture", String.valueOf(false));
                urlGenerator.append("orientation", String.valueOf(isLandscape));
                JSONObject response = ApiConnect.getInstance().httpGet(context, urlGenerator);
                // If the response is null or reading videoID throws, no step is scheduled, so
                // writing stays on file 0 and no uploader is set.
                if (response != null)
                {
                    {
                        try
                        {
                            mVideoId = Result.getData(response).getString("videoID");
                            // Readers capture the uploader when they are prepared, so both
                            // managers get it before scheduleWriteOnly leads to the first reader.
                            mVideoUploader = new VideoUploader(mVideoId, mVideoProfile, context, cameraOrientation, true);
                            mVideoUploader.start(mVideoProfile, isFacebook);
                            mReaderWriterManager1.setVideoUploader(mVideoUploader);
                            mReaderWriterManager2.setVideoUploader(mVideoUploader);
                            scheduleWriteOnly();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    @Override
    public synchronized void onReadComplete(final ReaderWriterManager workedManager,
                                            final long startReadTimestamp)
    {
        Log.i(TAG, getStateString("onReadComplete"));
        ReaderWriterManager preparedManager;
        if (workedManager == mReaderWriterManager1)
        {
            preparedManager = mReaderWriterManager2;
        }
        else
        {
            preparedManager = mReaderWriterManager1;
        }
        if (mWorkingState == WorkingState.ReadAndWrite)
        {
            readAndWrite(workedManager, preparedManager, startReadTimestamp);
        }
        else if (mWorkingState == WorkingState.ReadOnly)
        {
            readOnly(workedManager, preparedManager, startReadTimestamp);
        }
    }


    @Override
    public void onVideoFrame(final byte[] data,
                             final AsyncRelease asyncRelease)
    {
        // Requires start to have set a current writer. Holding the lock means no swap lands
        // between choosing the writer and handing it the frame; audio frames use the same lock.
        synchronized (mSwitchLock)
        {
            mCurrentWriter.getWriter().onVideoFrame(data, asyncRelease);
        }
    }

    @Override
    public void onAudioFrame(final short[] data,
                             final int size)
    {
        synchronized (mSwitchLock)
        {
            mCurrentWriter.getWriter().onAudioFrame(data, size);
        }
    }

    @Override
    public long getStartTime()
    {
        return mStartTime;
    }
}
