/*
 * Pairs one VideoWriter and one VideoReader over numbered files derived from a single .flv path
 * prefix, inserting the writer or reader number before .flv. prepareWriting and prepareReading
 * rebuild each side from the current numbers, so setNumbers has to come before prepare for new
 * files to take effect. A reader's completion reaches the ReaderWriterListener together with this
 * manager, which lets a listener that owns two managers tell which one finished.
 */
package com.torvotia.app.camera.ffmpeg;

import com.torvotia.app.camera.VideoProfile;

public class ReaderWriterManager
{

    private int             mWriterNumber;
    private int             mReaderNumber;
    private String          mFilePrefix;
    private VideoWriter     mVideoWriter;
    private VideoReader     mVideoReader;
    private VideoUploader   mVideoUploader;
    private VideoProfile    mVideoProfile;
    private VideoReader.VideoReaderListener mVideoReaderListener;

    public ReaderWriterManager(final int writerNumber,
                               final int readerNumber,
                               final String filePrefix,
                               final VideoProfile videoProfile,
                               final ReaderWriterListener listener)
    {
        mReaderNumber = readerNumber;
        mWriterNumber = writerNumber;
        mFilePrefix = filePrefix;
        mVideoProfile = videoProfile;

        // Adapter that drops the file path and passes this manager and the reader's start time to
        // the listener.
        mVideoReaderListener = new VideoReader.VideoReaderListener()
        {
            @Override
            public void onReadComplete(final String filePath,
                                       final long timestamp)
            {
                listener.onReadComplete(ReaderWriterManager.this, timestamp);
            }
        };
    }

    public void prepare()
    {
        prepareWriting();
        prepareReading();
    }

    public void prepareWriting()
    {
        // A running writer is stopped before it is replaced, so re-preparing leaves no earlier
        // writer running on this manager.
        if (mVideoWriter != null && mVideoWriter.isRunning())
        {
            mVideoWriter.stop();
        }
        mVideoWriter = new VideoWriter(getWriterPath());
        mVideoWriter.init(mVideoProfile, false);
    }

    public void prepareReading()
    {
        // The uploader is captured here, so setVideoUploader affects only readers prepared after
        // it.
        mVideoReader = new VideoReader(getReaderPath(), mVideoUploader, mVideoReaderListener);
        mVideoReader.init(mVideoProfile);
    }

    public void readAndWrite(final long startReadTime,
                             final long startWriteTime)
    {
        read(startReadTime);
        write(startWriteTime);
    }

    public void read(final long startReadTime)
    {
        mVideoReader.start(startReadTime);
    }

    public void write(final long startWriteTime)
    {
        mVideoWriter.start(startWriteTime);
    }

    public int getReaderNumber()
    {
        return mReaderNumber;
    }

    public int getWriterNumber()
    {
        return mWriterNumber;
    }

    public void setReaderNumber(final int readerNumber)
    {
        mReaderNumber = readerNumber;
    }

    public void setWriterNumber(final int writerNumber)
    {
        mWriterNumber = writerNumber;
    }

    public void setNumbers(final int writerNumber,
                           final int readerNumber)
    {
        setWriterNumber(writerNumber);
        setReaderNumber(readerNumber);
    }

    public void setVideoUploader(final VideoUploader videoUploader)
    {
        mVideoUploader = videoUploader;
    }


    public long getStartTime()
    {
        // Returns 0 until prepareWriting has created a writer.
        return mVideoWriter == null ?
               0L :
               mVideoWriter.getStartTime();
    }

    private String getWriterPath()
    {
        // Example: prefix /x/v.flv with writer number 2 gives /x/v2.flv; String.replace rewrites
        // every .flv occurrence in the prefix.
        return mFilePrefix.replace(".flv", String.valueOf(mWriterNumber) + ".flv");
    }

    private String getReaderPath()
    {
        return mFilePrefix.replace(".flv", String.valueOf(mReaderNumber) + ".flv");
    }

    public void stopWriting()
    {
        if (mVideoWriter != null && mVideoWriter.isRunning())
        {
            mVideoWriter.stop();
        }
    }

    public boolean isRunning()
    {
        // Requires prepareWriting to have run, since that is where the writer is created.
        return mVideoWriter.isRunning();
    }

    public VideoWriter getWriter()
    {
        return mVideoWriter;
    }

    public static interface ReaderWriterListener
    {
        void onReadComplete(final ReaderWriterManager manager,
                            final long lastReadTimestamp);
    }
}
