/*
 * Shows the video of an existing VideoPlayer full screen in a dialog, with a control panel that
 * toggles on tap, a pause/play button and a seek bar. onCreate wires the views and listeners. The
 * player is bound to the surface only once surfaceCreated fires, and from then on its callbacks
 * drive the loading spinner, the button icon and the seek bar. setSurfaceSize fits the surface to
 * the screen while keeping the video's aspect ratio, and it reruns on orientation changes and when
 * playback starts. The owner flag decides whether the share and send menu is offered.
 */
package com.torvotia.app.media.full_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvotia.R;
import com.torvotia.api.Const;
import com.torvotia.api.models.Media;
import com.torvotia.app.main.activities.SendToActivity;
import com.torvotia.app.media.VideoPlayer;

/**
 * Serves both as the surface callback for its own SurfaceView and as the listener of the player
 * passed in; the caller keeps that same player and can read it back through getVideoPlayer.
 */
public class VideoFullScreenDialog extends Dialog implements SurfaceHolder.Callback, VideoPlayer.VideoPlayerListener
{
	public static final String TAG = "FullScreenVideoDialog";
	private Context mContext;

	private ImageView mPauseButton;
	private SeekBar mSeekBar;
	private View mVideoControlPanel;
	private View mBackground;

	private VideoPlayer mVideoPlayer;
	private SurfaceView mVideoSurface;
	private SurfaceHolder mSurfaceHolder;
	private View mLoadingProgressBar;
	/**
	 * Snapshot of the player's paused state, refreshed in onCreate and after each togglePause;
	 * isPaused returns this copy rather than asking the player.
	 */
	private boolean mIsPaused;
	/**
	 * Taken from the constructor's shouldPlayAfterDismissed argument and only exposed through
	 * isDismissOnPortrait; nothing in this class acts on it.
	 */
	private boolean mDismissOnPortrait;
    private boolean mIsMediaOwner;

    private OrientationEventListener mOrientationEventListener;
	/**
	 * Last configuration orientation seen, so the sensor listener resizes the surface only when
	 * the configuration value changes, not on every sensor reading.
	 */
	private int previousOrientation;

	public VideoFullScreenDialog(Context context, VideoPlayer videoPlayer, boolean shouldPlayAfterDismissed)
	{
		super(context, R.style.FullScreenDialog);
		mContext = context;
		mDismissOnPortrait = shouldPlayAfterDismissed;
        // Transparent background so the activity shows through the dialog
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mVideoPlayer = videoPlayer;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		previousOrientation = mContext.getResources().getConfiguration().orientation;

        mOrientationEventListener =
        new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
            	// The sensor angle is ignored and the resource configuration decides, so tilts
            	// that don't rotate the layout cause no resizing.
            	int newOrientation = mContext.getResources().getConfiguration().orientation;
            	if (newOrientation != previousOrientation)
            	{
            		previousOrientation = newOrientation;
            		setSurfaceSize();
            	}
            }
        };

        // Enabled here and disabled only in dismiss, so the sensor listener keeps running until
        // dismiss is called.
        mOrientationEventListener.enable();

		mLoadingProgressBar = findViewById(R.id.loading_progress);
		mPauseButton = (ImageView) findViewById(R.id.video_pause);
		mSeekBar = (SeekBar) findViewById(R.id.video_progress);
		mVideoControlPanel = findViewById(R.id.video_panel);
		mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);
		mSurfaceHolder = mVideoSurface.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mBackground = findViewById(R.id.background);

        // getIsMediaOwner() is read once in onCreate, so setIsMediaOwner must be called before
        // the dialog is first shown, or the menu stays hidden and share/send stay invisible.
        findViewById(R.id.menu).setVisibility(getIsMediaOwner() ? View.VISIBLE : View.GONE);
        findViewById(R.id.surface_container).setOnClickListener(new View.OnClickListener()
		{
			// Tracks whether the controls are shown; it starts true, so the first tap hides them.
			private boolean isShown = true;

			@Override
			public void onClick(View v)
			{

                final View menu = findViewById(R.id.menu);
                // When hiding, views become GONE only in onAnimationEnd, so they stay drawn while
                // they slide out.
                if (isShown)
				{
					// slideUp animation
					Animation slideUp =
                    AnimationUtils.loadAnimation(mContext, R.anim.slide_up_back);
					slideUp.setInterpolator(new DecelerateInterpolator());
					slideUp.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							mVideoControlPanel.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{}
					});


					// slideDown animation
					Animation slideDown =
					AnimationUtils.loadAnimation(mContext, R.anim.slide_down_back);
					slideDown.setInterpolator(new DecelerateInterpolator());
					slideDown.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
                            menu.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
					});

                    if (getIsMediaOwner()){menu.startAnimation(slideDown);}

					mVideoControlPanel.startAnimation(slideUp);

				}
				else
				{
					// slideUp animation
					Animation slideUp =
					AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
					slideUp.setInterpolator(new DecelerateInterpolator());
					slideUp.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
							// Made visible at animation start so the panel is on screen for the
							// whole slide-in.
							mVideoControlPanel.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
					});

					// slideDown animation
					Animation slideDown =
					AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
					slideDown.setInterpolator(new DecelerateInterpolator());
					slideDown.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
                            menu.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
					});

                    // Only owners animate the menu, because the listener above sets it VISIBLE at
                    // animation start and would otherwise reveal it for non-owners.
                    if (getIsMediaOwner()){menu.startAnimation(slideDown);}

					mVideoControlPanel.startAnimation(slideUp);

				}
				isShown = !isShown;
			}
		});


		mPauseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A playing video is paused or resumed through togglePause; when isPlaying reports
				// false, play is called instead and the bar goes back to zero, and mIsPaused is
				// not refreshed on that path.
				if (mVideoPlayer.isPlaying())
				{
					togglePause();
				}
				else
				{
					mVideoPlayer.play();
					mPauseButton.setImageResource(R.drawable.full_screen_pause);
					mSeekBar.setProgress(0);
				}
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags seek; progress set from onPositionChanged reports fromUser
				// false, so it never feeds back into a seek.
				if (fromUser)
				{
					mVideoPlayer.seek(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{}
		});

		mIsPaused = mVideoPlayer.isPaused();

		String title = mVideoPlayer.getMedia().getTitle();
		TextView pictureTitle = (TextView) findViewById(R.id.picture_title);
		// A literal "null" string is treated like a missing title so it isn't displayed.
		if (title == null || title.equals("null"))
			title = "";

		pictureTitle.setText(title);

        if (getIsMediaOwner())
        {
            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   share();
                }
            });

            findViewById(R.id.sendTo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });
        }
        else
        {
            findViewById(R.id.share).setVisibility(View.INVISIBLE);
            findViewById(R.id.sendTo).setVisibility(View.INVISIBLE);
        }


	}

	/**
	 * Make sure back button stops playback
	 */
	@Override
	public void onBackPressed()
	{
		mVideoPlayer.stop();
		super.onBackPressed();
	}

	/**
	 * Stops listening for orientation changes when the dialog goes away
	 */
	@Override
	public void dismiss()
	{
        mOrientationEventListener.disable();
		super.dismiss();
	}

	/**
	 * SurfaceHolder Callback Methods
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d(TAG, "surfaceChanged called");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d(TAG, "surfaceDestroyed called");
		// Covers the area with the background view while there is no surface to draw into.
		mBackground.setVisibility(View.VISIBLE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d(TAG, "surfaceCreated called");
		// Check just in case so it still works if surfaceCreated gets called multiple times
		if (!mVideoPlayer.isPaused())
			mBackground.setVisibility(View.INVISIBLE);

		// The listener and display are attached only here, once the holder has a surface, so
		// player callbacks reach this dialog only after the surface exists.
		mVideoPlayer.setListener(this);
		mVideoPlayer.setDisplay(mSurfaceHolder);

		setSurfaceSize();
	}

	/**
	 * VideoPlayer callback methods
	 */

	@Override
	public void onVideoPreparing()
	{
		mLoadingProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onVideoPlaying()
	{
		mLoadingProgressBar.setVisibility(View.INVISIBLE);
		// onVideoPlaying can arrive while the player reports paused; then only the icon changes to
		// play, and the surface is neither resized nor uncovered.
		if (mVideoPlayer.isPaused())
		{
			mPauseButton.setImageResource(R.drawable.play);
		}
		else
		{
			// Resizes from the player's current width and height, which setSurfaceSize reads on
			// each call.
			setSurfaceSize();
			mBackground.setVisibility(View.INVISIBLE);
			mPauseButton.setImageResource(R.drawable.full_screen_pause);
		}
	}

	@Override
	public void onVideoStopped()
	{
		mPauseButton.setImageResource(R.drawable.play);
		mLoadingProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPositionChanged(int percentage)
	{
		// Written straight into the seek bar, so the bar's maximum must match the scale the player
		// reports.
		mSeekBar.setProgress(percentage);
	}

	/**
	 * Custom methods
	 */

	private void setSurfaceSize()
	{
		// The cast requires the surface's parent to be a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
		mVideoSurface.getLayoutParams();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width, height;

		// Compares how far each screen dimension could scale the video; a larger width ratio means
		// height is the limit. Example: a 1080x1920 screen and 1920x1080 video give 0.5625 against
		// 1.78, which is false, so width is 1080 and height is 1080*1080/1920 = 607.
		boolean isVideoPortrait =
		(float) dm.widthPixels / mVideoPlayer.getWidth() >
		((float) dm.heightPixels / mVideoPlayer.getHeight());

		if (isVideoPortrait)
		{
			height = dm.heightPixels;
			// The int cast truncates, so the fitted side can be up to a pixel short of the exact
			// aspect ratio.
			width = (int) (dm.heightPixels * ((float) mVideoPlayer.getWidth() / (float) mVideoPlayer.getHeight()));
		}
		else
		{
			width = dm.widthPixels;
			height = (int) (dm.widthPixels * ((float) mVideoPlayer.getHeight() / (float) mVideoPlayer.getWidth()));
		}

		// Set the width and height of the surface
		params.gravity = Gravity.CENTER;
		params.width = width;
		params.height = height;
		mVideoSurface.setLayoutParams(params);
	}

	private void togglePause()
	{
		// Chooses between pause and resume from the player's own state, not from mIsPaused, and
		// then syncs mIsPaused from the player.
		if (!mVideoPlayer.isPaused())
		{
			mVideoPlayer.pause();
			mPauseButton.setImageResource(R.drawable.play);
		}
		else
		{
			// The background is uncovered before resuming so frames show; pausing leaves it as it
			// is.
			mBackground.setVisibility(View.INVISIBLE);
			mVideoPlayer.resume();
			mPauseButton.setImageResource(R.drawable.full_screen_pause);
		}

		mIsPaused = mVideoPlayer.isPaused();
	}

	public boolean isPaused()
	{
		return mIsPaused;
	}

	public boolean isDismissOnPortrait()
	{
		return mDismissOnPortrait;
	}

	public VideoPlayer getVideoPlayer()
	{
		return mVideoPlayer;
	}

    private void send()
    {
        // pause the video before sending else it continues playing in the background
        // after the activity resumes
        if(!isPaused()) togglePause();

        // Media goes in as an array extra even for a single item, so the receiver reads a Media
        // array.
        Intent intent = new Intent(mContext, SendToActivity.class);
        Media[] mediaArray = new Media[1];
        mediaArray[0] = mVideoPlayer.getMedia();
        intent.putExtra("extra_media", mediaArray);
        mContext.startActivity(intent);
    }

    private void share()
    {
        // Pause the video before sharing else it continues playing in the background
        // after the activity resumes
        if(!isPaused()) togglePause();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Only non-picture media are shared; for pictures the intent is built but never started.
        // The text embeds the post URL plus the media ID, so ID 42 gives "...?vid=42".
        if(!mVideoPlayer.getMedia().isPicture())
        {
            shareIntent.setType("text/plain");
            String url = Const.Url.getFacebookPostUrl(mContext)
                + "?vid=" + mVideoPlayer.getMedia().getMediaID();
            shareIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_message_video, url));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            mContext.startActivity(shareIntent);
        }
    }

    /**
     * Read in onCreate and again on every tap of the surface container.
     */
    public boolean getIsMediaOwner()
    {
        return mIsMediaOwner;
    }

    /**
     * A later change still alters whether the menu animates on tap, but it doesn't touch the
     * visibility already set in onCreate.
     */
    public void setIsMediaOwner(boolean isMediaOwner) {
        this.mIsMediaOwner = isMediaOwner;
    }
}
