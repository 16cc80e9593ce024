/*
 * Runs one Media through an Android MediaPlayer and tracks a three-step state: NotPlaying,
 * Buffering after play(), and Playing once preparation finishes. Pause is kept as a separate flag,
 * so a paused video is still Playing. State changes, and each setListener with a different
 * listener, are reported to a single VideoPlayerListener through invokeStateChanged. While
 * Playing, a background thread posts the progress percentage every 100 ms. Pause saves the
 * position and resume seeks back to it before restarting, and setDisplay moves playback to another
 * surface by pausing, rewinding and resuming.
 */
package com.torvotia.app.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.torvotia.api.models.Media;

/**
 * Wraps a media player and keeps the video's state
 */
public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public static final String TAG = "VideoPlayer";
    /**
     * Milliseconds to rewind when switching surfaces or correcting a seek that overshot.
     */
    private static final int SEEK_THRESHOLD = 1500;

    private Media mMedia;
    private Context mContext;
    private int mWidth;
    private int mHeight;
    /**
     * Position in ms for the next resume() to seek to; 0 means resume starts in place.
     */
    private int mCurrentPosition;
    private SurfaceHolder mDisplay;
    private MediaPlayer mMediaPlayer;
    /**
     * Volatile because the position thread polls it away from the thread that changes it.
     */
    private volatile VideoPlayerState mState;
    private VideoPlayerListener mListener;

    /**
     * Separate from mState: a paused video stays Playing.
     */
    private boolean mPaused;
    /**
     * Target of the last seek, compared with the actual position by fixSeeking.
     */
    private int mOldPosition;

    public enum VideoPlayerState {
        NotPlaying,
        Buffering,
        Playing
    }


    public VideoPlayer(Media media, Context context) {
        mMedia = media;
        mContext = context;
        mState = VideoPlayerState.NotPlaying;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Leaving Playing also ends the position thread, whose loop exits once the state changes.
        mMediaPlayer.release();
        mMediaPlayer = null;
        mPaused = false;
        mState = VideoPlayerState.NotPlaying;
        MyMediaContentList.getInstance().isPlaying = false;
        invokeStateChanged();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts as soon as preparation ends, and only then does progress polling begin.
        mMediaPlayer.start();
        mPaused = false;
        mState = VideoPlayerState.Playing;
        startPositionThread();
        invokeStateChanged();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // A zero dimension is logged and ignored, so the previous size is kept.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
        } else {
            mWidth = width;
            mHeight = height;
            if (mDisplay != null) {
                mDisplay.setFixedSize(mWidth, mHeight);
            }
        }
    }

    public boolean isPlaying() {
        return mState == VideoPlayerState.Playing;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Each call stops any previous MediaPlayer and builds a new one. A local path wins, then the
     * external path when the type is above 0, else the URL. On an exception, the new player is
     * released and the state stays NotPlaying.
     */
    public void play() {
        stop();
        try {
                mMediaPlayer = new MediaPlayer();
                if (mMedia.isLocal()) {
                    mMediaPlayer.setDataSource(mMedia.getLocalPath());
                }
                else if (mMedia.getType() > 0) {
                    mMediaPlayer.setDataSource(mMedia.getExtHighPath());
                }
                else {
                    mMediaPlayer.setDataSource(mMedia.getVideoUrl(mContext));
                }

                // A later setDisplay during Buffering can replace this surface before preparation
                // ends.
                mMediaPlayer.setDisplay(mDisplay);
                MyMediaContentList.getInstance().isPlaying = true;
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        // Returning false makes MediaPlayer call onCompletion, so an error
                        // releases the player and reports NotPlaying.
                        return false;
                    }
                });
                mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        return false;
                    }
                });
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Preparation finishes asynchronously in onPrepared; Buffering is set only after
                // prepareAsync returns without an exception.
                mMediaPlayer.prepareAsync();
                mState = VideoPlayerState.Buffering;
                invokeStateChanged();

        } catch (Exception e) {
            MyMediaContentList.getInstance().isPlaying = false;
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    /**
     * Does nothing, and reports nothing, when no MediaPlayer exists. A player still preparing
     * cannot be stopped, only released.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            try {
                if (mState != VideoPlayerState.Buffering) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
                mState = VideoPlayerState.NotPlaying;
                mPaused = false;
                MyMediaContentList.getInstance().isPlaying = false;
                invokeStateChanged();
            } catch (Exception e) {
                Log.e(TAG, "error: " + e.getMessage(), e);
            }
        }
    }

    public void pause() {
        // Does nothing unless Playing; the saved position lets resume restart from that exact
        // spot.
        if (isPlaying()) {
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            mPaused = true;
        }
    }

    public void resume() {
        if (isPlaying()) {
            // Example: paused at 12000 ms, resume records 12000 as mOldPosition, seeks there and
            // clears mCurrentPosition. When the seek completes, mPaused is still true and
            // mCurrentPosition is 0, so the second resume() takes the start branch.
            if (mCurrentPosition != 0) {
                // Seek to the saved position first, then resume once the seek completes
                mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        if (isPlaying() && isPaused()) {
                            resume();
                        }
                    }
                });
                mOldPosition = mCurrentPosition;
                mMediaPlayer.seekTo(mCurrentPosition);
                mCurrentPosition = 0;
            }
            else {
                mMediaPlayer.setOnSeekCompleteListener(null);
                mMediaPlayer.start();
                fixSeeking();
                mPaused = false;
                mOldPosition = 0;
            }
        }
    }

    public void setListener(VideoPlayerListener listener) {
        // A new listener immediately receives the current state, which lets VideoLayout refresh
        // its views right after rebinding.
        if (mListener != listener) {
            mListener = listener;
            invokeStateChanged();
        }
    }

    public void setDisplay(SurfaceHolder display) {
        mDisplay = display;
        // Example: at 8000 ms the next resume restarts from 6500; at 1200 ms it restarts from 0. A
        // paused video gets the new surface and the rewound position but stays paused.
        if (isPlaying()) {
            boolean wasPaused = mPaused;
            pause();
            // Rewind slightly so playback continues from a bit before the switch
            if(mMediaPlayer.getCurrentPosition() <= SEEK_THRESHOLD){
                mCurrentPosition = 0;
            }else{
                mCurrentPosition = mMediaPlayer.getCurrentPosition() - SEEK_THRESHOLD;
            }
            mMediaPlayer.setDisplay(mDisplay);
            if (!wasPaused) {
                resume();
            }
        } else if (mState == VideoPlayerState.Buffering) {
            mMediaPlayer.setDisplay(mDisplay);
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    // Seeks back again if the player ended up too far past the requested position
    private void fixSeeking() {
        // Example: a seek to 12000 ms that lands at 12900 is 900 past, above 750, so the player is
        // sent to 10500. Landing at 12500 is accepted.
        int afterSeekPosition = mMediaPlayer.getCurrentPosition();
        if (afterSeekPosition - mOldPosition > 750 ) {
            if (mOldPosition <= SEEK_THRESHOLD) {
                mCurrentPosition = 0;
            } else {
                mCurrentPosition = mOldPosition - SEEK_THRESHOLD;
            }
            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    if (isPlaying() && isPaused()) {
                        fixSeeking();
                    }
                }
            });
            mOldPosition = mCurrentPosition;
            mMediaPlayer.seekTo(mCurrentPosition);
            mCurrentPosition = 0;
        }
    }

    private void startPositionThread() {
        // Duration is read once as a double and the position comes back as a float, so the
        // percentage is floating-point: 30000 ms of 120000 gives 25.
        final double duration = mMediaPlayer.getDuration();
        // Created on the calling thread, so the posted updates run on that thread's looper rather
        // than on the polling thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isPlaying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because playback may stop between posting the update
                            // and running it.
                            if (isPlaying() && mListener != null) {
                                mListener.onPositionChanged((int) (getCurrentPosition() * 100 / duration));
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private float getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    private void invokeStateChanged() {
        if (mListener != null) {
            switch (mState) {
                case NotPlaying:
                    mListener.onVideoStopped();
                    break;
                case Buffering:
                    mListener.onVideoPreparing();
                    break;
                case Playing:
                    mListener.onVideoPlaying();
                    break;
                default:
                    break;
            }
        }
    }

    public interface VideoPlayerListener {
        void onVideoPreparing();
        void onVideoPlaying();
        void onVideoStopped();
        void onPositionChanged(int percentage);
    }

    public void seek(int percentage) {
        if (isPlaying()) {
            // Example: 37 percent of a 200000 ms video is 74000 ms. The target is also stored, so
            // a resume after this seek goes there instead of to the earlier pause point.
            int msec = (mMediaPlayer.getDuration() * percentage) / 100;
            mCurrentPosition = msec;
            mMediaPlayer.seekTo(msec);
        }
    }

    public Media getMedia() {
        return mMedia;
    }

    public boolean isPreparing() {
        return mState == VideoPlayerState.Buffering;
    }
}
