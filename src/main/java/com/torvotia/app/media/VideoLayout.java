/*
 * Shows one video with its controls: onCreate binds this layout to a VideoPlayer and looks up its
 * views, and the player then drives the UI through its preparing, playing and stopped callbacks.
 * Each callback swaps which views are visible and which click handlers are active. onCreate must
 * run before the other methods, because the player and every view field are set there; the play
 * button and thumbnail are looked up in the parent view, the rest in this layout. Full screen is
 * handed to a VideoFullScreenDialog that takes over the same player, and turning to landscape
 * while a video started in portrait is running opens it automatically. A VideoStateListener hears
 * whether the video is active.
 */
package com.torvotia.app.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.torvotia.R;
import com.torvotia.api.models.Media;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.media.full_screen.VideoFullScreenDialog;

/**
 * The video layout that contains the video and the controllers
 */
public class VideoLayout extends FrameLayout implements SurfaceHolder.Callback, VideoPlayer.VideoPlayerListener, MainActivity.OrientationChangedListener{
    public static final String TAG = "VideoLayout";
    private Context mContext;
    private VideoPlayer mVideoPlayer;
    private VideoFullScreenDialog mVideoFullScreenDialog;
    private ProgressBar mVideoPreparingProgressBar; // The progressBar that indicates the video is being buffered
    private View mVideoControlPanel; // The video control panel
    private View mVideoContainer; // The video container that holds the SurfaceView
    private SurfaceView mVideoSurface;
    private SurfaceHolder mSurfaceHolder;
    private ImageView mPauseButton; // The pause button
    private ImageView mFullscreenButton; // The full screen button
    private SeekBar mSeekBar; // The progress bar of the video, also used for seeking
    private ImageView mPlay;
    private View mThumb;

    /**
     * True while the full-screen dialog owns the player; cleared when the dialog is dismissed and
     * when the player stops.
     */
    private boolean mIsFullScreen;
    /**
     * Updated on each orientation change: true when rotation opened full screen, false when the
     * dialog closed on portrait, otherwise a copy of mIsFullScreen.
     */
    private boolean mIsFullScreenInLandscape;
    /**
     * Captured on each play click; automatic full screen on rotation happens only when this is
     * true.
     */
    private boolean mIsStartedAsPortrait;

    /**
     * Last orientation received, replayed from onVideoPlaying; it is 0 until the first change
     * arrives.
     */
    private int mLastOrientation;
    /**
     * Stays -1 until onCreate or setPosition assigns it.
     */
    private int mPosition = -1;

    private VideoStateListener mVideoStateListener;
    /**
     * Passed to the full-screen dialog each time it opens.
     */
    private boolean mIsMediaOwner;

    /**
     * Told true when the player starts preparing or playing, and false when it stops.
     */
    public interface VideoStateListener{
        void onVideoStateChanged(VideoLayout videoLayout, boolean isPlaying);
    }

    public VideoLayout(Context context) {
        super(context);
        mContext = context;
    }

    public VideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * The current player is reused only when it is playing or preparing the same Media object,
     * compared by reference. Otherwise it is detached and stopped, and a new one is built. While
     * in full screen, the dialog's player is adopted instead.
     */
    public void onCreate(final int position, Media media, VideoStateListener videoStateListener) {

        mPosition = position;
        mVideoStateListener = videoStateListener;

        if (mIsFullScreen) {
            mVideoPlayer = mVideoFullScreenDialog.getVideoPlayer();
        } else if (mVideoPlayer == null || ((!mVideoPlayer.isPlaying() && !mVideoPlayer.isPreparing()) || media != mVideoPlayer.getMedia())) {
            if (mVideoPlayer != null) {
                // Detaching first keeps the stop's NotPlaying callback from resetting this
                // layout's views.
                mVideoPlayer.setListener(null);
                mVideoPlayer.stop();
            }
            mVideoPlayer = new VideoPlayer(media, mContext);
        }

        mPlay = (ImageView)((View)getParent()).findViewById(R.id.playIv);
        mPauseButton = (ImageView) findViewById(R.id.video_pause);
        mFullscreenButton = (ImageView) findViewById(R.id.video_fullscreen);
        mSeekBar = (SeekBar) findViewById(R.id.video_progress);
        mVideoPreparingProgressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        mThumb = ((View)getParent()).findViewById(R.id.thumbIv);
        mVideoContainer = findViewById(R.id.video_underlay);
        mVideoControlPanel = findViewById(R.id.video_panel);
        mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);
        mSurfaceHolder = mVideoSurface.getHolder();
        // In full screen the dialog stays the listener and keeps its own surface; binding here
        // would take the display away from it.
        if (!mIsFullScreen) {
            mVideoPlayer.setListener(this);
            mVideoPlayer.setDisplay(mSurfaceHolder);
        }
    }

    /**
     * A player already in Playing state is only resumed. Otherwise the surface is turned black,
     * the screen is kept on, and play() starts preparing, which reports back through
     * onVideoPreparing.
     */
    public void onPlayClicked() {
        mIsStartedAsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.resume();
        } else {
            mVideoSurface.setBackgroundColor(Color.BLACK);
            ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mVideoPlayer.play();
        }
    }

    /**
     * Synchronized and guarded by mIsFullScreen, so a request while the dialog is open does
     * nothing. shouldPlayAfterDismissed is true only when rotation opened the dialog.
     */
    private synchronized void onFullScreenClicked(final boolean shouldPlayAfterDismissed) {
        if (!mIsFullScreen) {
            mIsFullScreen = true;
            mVideoFullScreenDialog = new VideoFullScreenDialog(mContext, mVideoPlayer, shouldPlayAfterDismissed);
            mVideoFullScreenDialog.setIsMediaOwner(getIsMediaOwner());
            mVideoFullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mIsFullScreen = false;
                    // After a rotation-opened session the same player is rebound to this surface.
                    // After a button-opened one, onCreate runs again, which keeps the player if it
                    // is still playing or preparing and otherwise builds a fresh one for the same
                    // media.
                    if (shouldPlayAfterDismissed) {
                        mVideoPlayer.setListener(VideoLayout.this);
                        mVideoPlayer.setDisplay(mSurfaceHolder);
                    } else {
                        onCreate(mPosition, mVideoPlayer.getMedia(), mVideoStateListener);
                    }
                }
            });
            mVideoFullScreenDialog.show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged called");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceDestroyed called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceCreated called");
    }

    private void togglePause() {
        // The icon shows what the next tap does: play while paused, pause while running.
        if (!mVideoPlayer.isPaused()) {
            mVideoPlayer.pause();
            mPauseButton.setImageResource(R.drawable.play);
        }else{
            mVideoPlayer.resume();
            mPauseButton.setImageResource(R.drawable.full_screen_pause);

        }
    }

    //===================================//
    //==========Video Callback Impl=======//
    //===================================//

    @Override
    public void onPositionChanged(int percentage) {
        // Receives percentages from 0 to 100 from the player's position thread.
        mSeekBar.setProgress(percentage);
    }

    @Override
    public void onVideoPreparing() {
        // The full-screen button already works during buffering, while pause and seek handlers are
        // removed until onVideoPlaying installs them.
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onFullScreenClicked(false);
            }
        });
        // The registered surface callbacks only log.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mVideoPreparingProgressBar.setVisibility(VISIBLE);
        mVideoControlPanel.setVisibility(INVISIBLE);
        mSeekBar.setProgress(0);
        mPlay.setVisibility(INVISIBLE);

        mPauseButton.setOnClickListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);

        mPauseButton.setImageResource(R.drawable.full_screen_pause);

        mThumb.setVisibility(GONE);
        mPlay.setVisibility(GONE);
        mVideoContainer.setVisibility(VISIBLE);
        mVideoContainer.setOnClickListener(null);

        mVideoStateListener.onVideoStateChanged(this, true);
    }

    @Override
    public void onVideoPlaying() {
        // Clears the black background set in onPlayClicked so the video frames show through.
        mVideoSurface.setBackgroundColor(Color.TRANSPARENT);
        mVideoPreparingProgressBar.setVisibility(INVISIBLE);
        mPauseButton.setImageResource(R.drawable.full_screen_pause);
        mPlay.setVisibility(INVISIBLE);
        mThumb.setVisibility(GONE);
        mPlay.setVisibility(GONE);

        mVideoContainer.setVisibility(VISIBLE);
        mVideoControlPanel.setVisibility(INVISIBLE);

        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePause();
            }
        });

        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onFullScreenClicked(false);
            }
        });


        mVideoSurface.setOnClickListener(new OnClickListener() {
            private boolean isShown = false;

            @Override
            public void onClick(View view) {
                // A tap on the video toggles pause only once the player is in Playing state.
                if (mVideoPlayer.isPlaying()) {
                    if (mVideoPlayer.isPaused()) {
                        mVideoPlayer.resume();
                    }
                    else {
                        mVideoPlayer.pause();
                    }
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress from onPositionChanged also fires this
                // listener and must not trigger a seek.
                if(fromUser){
                    mVideoPlayer.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Needed because playing can be reported for a paused player, for example after the
        // listener is rebound when leaving full screen.
        if(mVideoPlayer.isPaused()){
            mPauseButton.setImageResource(R.drawable.play);
        }else{
            mPauseButton.setImageResource(R.drawable.full_screen_pause);
        }

        if(mVideoStateListener!=null)
            mVideoStateListener.onVideoStateChanged(this, true);
        // Re-evaluates the last known orientation now that the player is playing, which can open
        // full screen.
        onOrientationChanged(mLastOrientation);
    }

    @Override
    public void onVideoStopped() {
        // Returns to the idle look: thumbnail and play button shown, video hidden, controls inert
        // and the play button wired to onPlayClicked. The keep-screen-on flag added in
        // onPlayClicked is removed at the end.
        mIsFullScreen = false;
        mPauseButton.setOnClickListener(null);
        mFullscreenButton.setOnClickListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);
        mVideoControlPanel.setVisibility(INVISIBLE);
        mPlay.setVisibility(VISIBLE);
        mVideoPreparingProgressBar.setVisibility(VISIBLE);
        mSeekBar.setProgress(0);
        mSurfaceHolder.removeCallback(this);
        mPauseButton.setImageResource(R.drawable.full_screen_pause);
        mThumb.setVisibility(VISIBLE);
        mPlay.setVisibility(VISIBLE);
        mVideoContainer.setVisibility(INVISIBLE);
        mVideoContainer.setOnClickListener(null);

        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayClicked();
            }
        });

        if(mVideoStateListener!=null)
            mVideoStateListener.onVideoStateChanged(this, false);

        ((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // Opens full screen only when it is not already open, the video was started in portrait,
        // it is playing or buffering, and the device turned to landscape.
        if (!mIsFullScreen && mIsStartedAsPortrait &&
               (mVideoPlayer.isPlaying() || mVideoPlayer.isPreparing()) &&
                newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            onFullScreenClicked(true);
            mIsFullScreenInLandscape = true;
        } else if (mIsFullScreen && mVideoFullScreenDialog.isDismissOnPortrait()) {
            mVideoPlayer.setListener(this);
            mVideoPlayer.setDisplay(mSurfaceHolder);
            mVideoFullScreenDialog.dismiss();
            mIsFullScreenInLandscape = false;
        } else {
            mIsFullScreenInLandscape = mIsFullScreen;
        }
        mLastOrientation = newOrientation;
    }

    //===================================//
    //===============Utils===============//
    //===================================//
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Stops only an active player. Any exception is swallowed, so a call before onCreate, with no
     * player yet, has no effect.
     */
    public void stopVideo() {
        try {
            if (mVideoPlayer.isPlaying() || mVideoPlayer.isPreparing()) {
                mVideoPlayer.stop();
            }
        }
        catch (Exception e) {


        }
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public boolean isFullScreenInLandscape() {
        return mIsFullScreenInLandscape;
    }

    public boolean getIsMediaOwner() {
        return mIsMediaOwner;
    }

    public void setIsMediaOwner(boolean isMediaOwner) {
        this.mIsMediaOwner = isMediaOwner;
    }
}
