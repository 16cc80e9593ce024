/*
 * Runs the camera screen's capture flow: it records video to a local file through Recorder,
 * streams a live video to Facebook through VideoRecorder fed by preview frames, or takes a
 * picture, depending on the mode and live flag. The constructor, then onCreateInit and then
 * init(preview) must run before capture, because onCreateInit creates the timer and both recorders
 * and init supplies the preview that most methods read. capture toggles between starting and
 * stopping. A normal stop is delayed 2000 ms behind the mDelayedStop guard before stopVideoSync
 * saves the result and replaces the used recorder. VideoTimer runs on a Handler, updating the
 * timer text, warning near the length limit and stopping at it.
 */
package com.torvotia.app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torvotia.R;
import com.torvotia.api.requests.LoginResult;
import com.torvotia.app.camera.ffmpeg.AsyncRelease;
import com.torvotia.app.camera.ffmpeg.VideoRecorder;
import com.torvotia.app.camera.media_recorder.Recorder;
import com.torvotia.app.main.CamraApplication;
import com.torvotia.app.media.MyMediaContentList;
import com.torvotia.settings.ApplicationSettings;
import com.torvotia.settings.UserSettings;
import com.torvotia.upload.MediaHelper;
import com.torvotia.upload.PictureHelper;
import com.torvotia.upload.VideoHelper;
import com.torvotia.utils.ConnectionUtil;
import com.torvotia.utils.FacebookUtil;
import com.torvotia.utils.LocationUtil;

/**
 * The logic (Controller) in charge of the camera operations Camera, Video and
 * Picture capture
 * 
 */
public class CameraLogic implements Recorder.RecorderStateListener
{

	// **********************************************
	// Constants
	// **********************************************

	private static final String TAG = "CameraLogic";
	/**
	 * Values held in mCaptureMode; capture and toggleCaptureMode treat any value other than
	 * MODE_VIDEO as picture mode.
	 */
	public static final int MODE_VIDEO = 0;
	public static final int MODE_PICTURE = 1;
	/**
	 * Milliseconds before the maximum video length at which VideoTimer shows the too-long toast.
	 */
	public final static int MAX_VIDEO_LENGTH_MESSAGE_THRESHOLD = 30 * 1000;

	// **********************************************
	// Members
	// **********************************************

	private Context mContext;
	/**
	 * UI callback target; onFacebookLive also casts it to Activity for the login, so that path
	 * needs an Activity implementation.
	 */
	private CameraLogicActionListener mCameraView;
	/**
	 * Local-file recorder; null until onCreateInit, and capture does nothing while it is null.
	 * stopVideoSync replaces it after each local stop.
	 */
	private Recorder mVideoRecorder;
	private CameraProperties mProperties;
	private VideoTimer mVideoTimer;
	/**
	 * Shared with VideoTimer: cleared in start, set once the warning toast has shown.
	 */
	private boolean mMessageShowed;
	private CameraPreview mPreview;
	private int mCaptureMode;
	/**
	 * Makes stopVideo and stopVideoForEnterBackground ignore further calls while a stop is in
	 * progress; cleared after stopVideoSync finishes.
	 */
	private boolean mDelayedStop;
	private FacebookUtil mFacebookUtil;
	/**
	 * Set true only by a successful login in onFacebookLive; picks the recorder used by startVideo
	 * and stopVideoSync and is reset after a live stop.
	 */
	private boolean mFacebookLive;
	private VideoRecorder mFacebookLiveRecorder;
	/**
	 * Screen-bright wake lock held from init until destroy; null whenever it is not held.
	 */
	private PowerManager.WakeLock mWakeLock;

	// **********************************************
	// Ctor
	// **********************************************

	public CameraLogic(Context context, CameraLogicActionListener cameraActionListener)
	{
		this.mContext = context;
		this.mCameraView = cameraActionListener;
		this.mProperties = new CameraProperties(context);
		// Starts in video mode; recorders, timer and preview stay null until onCreateInit and init
		// run.
		this.mCaptureMode = MODE_VIDEO;
	}

	// **********************************************
	// public methods
	// **********************************************

	public void onCreateInit(FacebookUtil facebookUtil)
	{
		mFacebookUtil = facebookUtil;
		mVideoTimer = new VideoTimer();
		mVideoRecorder = new Recorder(this);

		// Built and initialized here so it is ready when capture starts a live stream;
		// stopVideoSync builds a new one the same way after each live stop.
		mFacebookLiveRecorder = new VideoRecorder(mContext, new VideoProfile(false, mContext, true));
		mFacebookLiveRecorder.init(true);
		// The shooting tooltip stays up until the first stop in stopVideoSync hides it and records
		// that the app was opened.
		if (UserSettings.isFirstTimeOpen(mContext)) {
			mCameraView.toggleShootingTooltip(true);
			UserSettings.IsFirst = true;
		}
		mCameraView.toggleVideosTooltip(false);

		// react to the login result of the application
		mCameraView.registerToApplicationEvent(new CamraApplication.CamraApplicationListener()
		{

			@Override
			public void onLoadCompleted(LoginResult result)
			{
				// For BLOCKED, SIM_CHANGED and DISABLED_SERVICE, an active local recording is
				// first stopped through the delayed stopVideo; only mVideoRecorder is checked. For
				// OK the slow-connection check is skipped while recording.
				switch (result) {
					case BLOCKED:
						if (mVideoRecorder.isRecording()) {
							stopVideo();
						}
						ApplicationSettings.onUserBlocked(mContext);
						break;
					case SIM_CHANGED:
						if (mVideoRecorder.isRecording()) {
							stopVideo();
						}
						ApplicationSettings.onChangeSim(mContext);
						break;
					case DISABLED_SERVICE:
						if (mVideoRecorder.isRecording()) {
							stopVideo();
						}
						ApplicationSettings.onUserDisabledService(mContext);
						break;
					case OK:
						ApplicationSettings.getInstance(mContext).validateVersion(mContext);
						if (!mVideoRecorder.isRecording()) {
							ApplicationSettings.checkSlowConnection(mContext);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	public void init(CameraPreview preview)
	{
		mPreview = preview;
		LocationUtil.getInstance().startListen(mContext);
		// The null check keeps repeated init calls from acquiring a second lock; destroy releases
		// it and nulls the field so a later init acquires again.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
			mWakeLock.acquire();
		}
		ApplicationSettings.checkSlowConnection(mContext);
	}

	public void destroy()
	{
		LocationUtil.getInstance().stopListen();
		// destroy may run before init has set the preview.
		if (mPreview != null) {
			mPreview.stopPreview();
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	private boolean isLandscape()
	{
		return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public Camera getCamera()
	{
		// Unwraps SurfaceCamera to the platform Camera; needs init to have set mPreview.
		return mPreview.getCamera().getCamera();
	}

	/**
	 * show video too long message
	 */
	private void onCloseToFinishVideo()
	{
		Toast.makeText(mContext, mContext.getString(R.string.toast_video_too_long), Toast.LENGTH_LONG).show();
	}

	/**
	 * stop video when finish video
	 */
	private void onFinishVideo()
	{
		stopVideo();
	}

	/**
	 * Chane UI when start recording
	 */
	private void startVideo()
	{
		// Live path: starts the stream with the current orientation, then installs a buffered
		// preview callback so camera frames flow into the live recorder.
		if (mFacebookLive) {
			mFacebookLiveRecorder.start(isLandscape(), mPreview.getCameraOrientation(), true);
			getCamera().setPreviewCallbackWithBuffer(new AsyncPreviewCallback());
		} else {
			String videoPath = MediaHelper.getNewVideoPath(mContext);
			Log.v("video-path", videoPath);
			// stopVideoSync later reads this path back through getVideoPath to register the file.
			mVideoRecorder.startRecording(mContext, videoPath, mProperties, mPreview.getCamera(), mPreview, mPreview.getCameraOrientation(), false);
			// startRecording can leave the recorder not recording. That case goes through the
			// normal delayed stop, and SCREEN_ORIENTATION_UNSPECIFIED unlocks rotation.
			if (!mVideoRecorder.isRecording()) {
				stopVideo();
				mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // re-enable
				return;
			}
		}
		// Reached only after a successful start: runs the timer, switches the button and locks
		// rotation.
		mVideoTimer.start();
		mCameraView.setShootingMode(true);
		// The locked orientation depends on the natural rotation. Example: with default
		// ROTATION_90 and current ROTATION_0, portrait is locked; with any other default and
		// current ROTATION_0, landscape is locked. Any other rotation value leaves orientation
		// unlocked.
		if (mCameraView.getDefaultRotation() == Surface.ROTATION_90) {
			switch (mCameraView.getRotation()) { // disable orientation
				case Surface.ROTATION_0:
					mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case Surface.ROTATION_90:
					mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_180:
					mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_270:
					mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
			}
		} else {
			switch (mCameraView.getRotation()) { // disable orientation
				case Surface.ROTATION_0:
					mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_90:
					mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_180:
					mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				case Surface.ROTATION_270:
					mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
			}
		}
	}

	/**
	 * stop recording
	 * @param background
	 */
	private void stopVideoSync(boolean background)
	{
		// Both preview callback kinds are cleared so no more frames reach the stopped live
		// recorder.
		if (mFacebookLive) {
			mFacebookLiveRecorder.stop();
			getCamera().setPreviewCallback(null);
			getCamera().setPreviewCallbackWithBuffer(null);
		} else {
			if (background) {
				mVideoRecorder.stopRecordingForBackground(background);
			} else {
				mVideoRecorder.stopRecording(false);
			}
		}
		// Releases the rotation lock set in startVideo.
		mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		mCameraView.setShootingMode(false);
		// Recorders are not reused after a stop. The live path builds a new VideoRecorder, leaves
		// live mode, resets the button and restores HD.
		if (mFacebookLive) {
			mFacebookLiveRecorder = new VideoRecorder(mContext, new VideoProfile(false, mContext, true));
			mFacebookLiveRecorder.init(true);
			mFacebookLive = false;
			mCameraView.resetFacebook(false);
			mPreview.toggleHD(true);
		} else {
			// Reads the path from the recorder that just stopped, so it must run before the next
			// line replaces that recorder.
			VideoHelper.createLocal(mContext, mVideoRecorder.getVideoPath(), new CameraProperties(mContext), isLandscape(), mPreview.getCameraOrientation());
			mVideoRecorder = new Recorder(this);
		}

		if (UserSettings.isFirstTimeOpen(mContext)) {
			mCameraView.toggleShootingTooltip(false);
			UserSettings.setFirstTimeOpen(mContext);
		}

		// takePicture also shows the videos tooltip once in the same way, so whichever capture
		// finishes first shows it.
		if (UserSettings.isFirstTimeShooting(mContext)) {
			mCameraView.toggleVideosTooltip(true);
			UserSettings.setFirstTimeShooting(mContext);
		}
		ApplicationSettings.checkSlowConnection(mContext);
	}

	/**
	 * show stop record progress and delay the stop record
	 */
	private synchronized void stopVideo()
	{
		// Example: a press at time t shows the stop state and stops the timer, presses before
		// t+2000 ms are ignored, and at t+2000 ms stopVideoSync(false) runs. The Handler binds to
		// the calling thread's Looper, so the stop runs on that thread.
		if (!mDelayedStop) {
			mCameraView.setStopPressed(true);
			mDelayedStop = true;
			mVideoTimer.stop();
			new Handler().postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					stopVideoSync(false);
					mCameraView.setStopPressed(false);
					mDelayedStop = false;
				}
			}, 2000);
		}
	}

	/**
	 * Handle enter to background
	 */
	public void stopVideoForEnterBackground()
	{
		// Same guard as stopVideo, but the stop runs at once and passes background=true to
		// stopVideoSync.
		if (!mDelayedStop) {
			mCameraView.setStopPressed(true);
			mDelayedStop = true;
			mVideoTimer.stop();
			stopVideoSync(true);
			mCameraView.setStopPressed(false);
			mDelayedStop = false;
		}
	}

	/**
	 * Take picture.
	 */
	private void takePicture()
	{
		// The flash effect shows before capture; the bitmap is saved later in the callback.
		mCameraView.blink();
		mPreview.takePicture(new SurfaceCamera.PictureTakenListener()
		{

			@Override
			public void onPictureTaken(Bitmap picture)
			{
				PictureHelper.createLocal(mContext, mProperties, MediaHelper.getNewImagePath(mContext), picture, isLandscape());
				if (UserSettings.isFirstTimeShooting(mContext)) {
					mCameraView.toggleVideosTooltip(true);
					UserSettings.setFirstTimeShooting(mContext);
				}
			}
		});
	}

	/**
	 * capture the video or picture depend on current mode and on reccording
	 * state.
	 * 
	 * @param myMediaBtn
	 */
	public void capture(FrameLayout myMediaBtn)
	{
		// if we are in the camera
		if (mVideoRecorder != null) {

			// Set on every press, including stops and presses that fail the filesystem check.
			MyMediaContentList.getInstance().doRefresh = true;

			if (!MediaHelper.validateFilesystem(mContext)) {
				Toast.makeText(mContext, mContext.getString(R.string.toast_file_system_error), Toast.LENGTH_SHORT).show();
			} else {
				// If both recorders are idle the press starts a capture; otherwise it stops. Live
				// mode also needs a network connection to start.
				if (!mVideoRecorder.isRecording() && !mFacebookLiveRecorder.isRecording()) { // validate if we are not recording facebook live
					if (mCaptureMode == MODE_VIDEO) {
						if (mFacebookLive && !ConnectionUtil.isNetworkConnected(mContext)) {
							Toast.makeText(mContext, mContext.getString(R.string.facebook_need_connection), Toast.LENGTH_SHORT).show();
						} else {
							startVideo();

							// enable and show gallery button
							if (myMediaBtn != null) {
								myMediaBtn.setEnabled(true);
								myMediaBtn.setVisibility(View.VISIBLE);
							}
						}

					} else {
						takePicture();

						// enable and show gallery button
						if (myMediaBtn != null) {
							myMediaBtn.setEnabled(true);
							myMediaBtn.setVisibility(View.VISIBLE);
						}
					}
				} else {
					stopVideo();
				}
			}
		}
	}

	/**
	 * flip camera.
	 */
	public void switchCamera()
	{
		mPreview.switchCamera();
	}

	/**
	 * toggle camera light mode on press FLash button.
	 */
	public void toggleFlash()
	{
		// Only the back camera toggles; the UI is told "on" only when the resulting mode is torch,
		// which CameraPreview alternates with off.
		if (mPreview.getCamera().getCameraType() == Camera.CameraInfo.CAMERA_FACING_BACK) {
			mCameraView.setFlashMode(mPreview.toggleFlash().equals(Camera.Parameters.FLASH_MODE_TORCH));
		}
	}

	/**
	 * change capture mode Video/Picture respectively.
	 */
	public void toggleCaptureMode()
	{
		// Video goes to picture; any other value goes to video.
		setCaptureMode(mCaptureMode == MODE_VIDEO ? MODE_PICTURE : MODE_VIDEO);
	}

	/**
	 * Publish he video live to facebook
	 * 
	 * @param enable
	 */
	public void onFacebookLive(boolean enable)
	{
		// HD is off while live mode is requested and back on when it is turned off; stopVideoSync
		// also restores HD after a live stop.
		mPreview.toggleHD(!enable);
		if (enable) {
			// The button stays disabled until the login callback, which re-enables it and sets
			// live mode only on success.
			mCameraView.setFacebookButtonEnable(false);
			mCameraView.resetFacebook(false);
			mFacebookUtil.login((Activity) mCameraView, new FacebookUtil.LoginListener()
			{

				@Override
				public void onLoginResult(boolean loggedIn)
				{
					if (loggedIn) {
						Toast.makeText(mContext, mContext.getString(R.string.toast_facebook_live), Toast.LENGTH_SHORT).show();
						mFacebookLive = true;
					} else {
						mFacebookLive = false;
					}
					mCameraView.setFacebookButtonEnable(true);
					mCameraView.resetFacebook(mFacebookLive);
				}
			}, 0);
		} else {
			// Turning live mode off here does not call resetFacebook.
			mCameraView.setFacebookButtonEnable(true);
			mFacebookLive = false;
		}

	}

	/**
	 * check if either the video recorder or the facebook live recorder is
	 * recording
	 */
	public boolean isRecording()
	{
		// True if either recorder reports recording; the local one is checked first.
		boolean bRecording = false;
		if (mVideoRecorder != null || mFacebookLiveRecorder != null) {
			if (mVideoRecorder != null && mVideoRecorder.isRecording()) {
				bRecording = true;
			} else if (mFacebookLiveRecorder != null && mFacebookLiveRecorder.isRecording()) {
				bRecording = true;
			}
		}
		return bRecording;
	}

	/**
	 * check if the facebook live recorder is recording
	 */
	public boolean isRecordingFaceBook()
	{
		return mFacebookLiveRecorder != null && mFacebookLiveRecorder.isRecording();
	}

	public int getCaptureMode()
	{
		return mCaptureMode;
	}

	/**
	 * The Recorder state callbacks do nothing; CameraLogic reads state through isRecording.
	 */
	@Override
	public void onStopped()
	{}

	@Override
	public void onStarted()
	{}

	@Override
	public void onError()
	{}

	/**
	 * set video and picture mode
	 * 
	 * @param mode
	 */
	private void setCaptureMode(int mode)
	{
		// Changes only the mode and the button; a recording in progress is not touched.
		this.mCaptureMode = mode;

		mCameraView.setCaptureMode(mode == MODE_VIDEO);
	}

	// **********************************************
	// private classes
	// **********************************************

	/**
	 * Represent time spent on recording
	 * 
	 */
	private class VideoTimer implements Runnable
	{
		private long mStartTime;

		/**
		 * Bound to the Looper of the thread that creates VideoTimer, onCreateInit's thread, so
		 * each tick runs there.
		 */
		private Handler mCustomHandler = new Handler();

		public void start()
		{
			mStartTime = SystemClock.uptimeMillis();
			mMessageShowed = false;
			// The first tick runs right away; run reposts itself every 500 ms until stop removes
			// it.
			mCustomHandler.postDelayed(this, 0);

		}

		public void stop()
		{
			mCustomHandler.removeCallbacks(this);
			mCameraView.setTimerText(mContext.getString(R.string.timer));
		}

		public void run()
		{
			// Example: 125400 ms gives 125 s, so mins 2 and secs 5, shown as "2:05".
			long timeInMilliseconds = SystemClock.uptimeMillis() - mStartTime;
			int secs = (int) (timeInMilliseconds / 1000);
			int mins = secs / 60;
			secs = secs % 60;

			mCameraView.setTimerText(mins + ":" + String.format("%02d", secs));
			// Reposted before the limit check. When the limit is reached, onFinishVideo calls
			// stopVideo, whose mVideoTimer.stop removes this pending tick and ends the loop.
			mCustomHandler.postDelayed(this, 500);

			// The warning toast shows once per recording, when it reaches 30 s before the maximum.
			// For example, with a maximum of 120000 ms it appears at 90000 ms and the stop starts
			// at 120000 ms or later. Because of the else-if, the tick that shows the toast does
			// not check the limit; the next tick, 500 ms later, does.
			if (!mMessageShowed && timeInMilliseconds >= ApplicationSettings.getInstance(mContext).getMaxVideoLength() - MAX_VIDEO_LENGTH_MESSAGE_THRESHOLD) {
				onCloseToFinishVideo();
				mMessageShowed = true;
			} else if (timeInMilliseconds >= ApplicationSettings.getInstance(mContext).getMaxVideoLength()) {
				onFinishVideo();
			}
		}
	}

	private class AsyncPreviewCallback implements Camera.PreviewCallback, AsyncRelease
	{

		/**
		 * The thread priority is raised once, on the first frame, on the thread that delivers
		 * preview callbacks.
		 */
		boolean isInitiated;

		private AsyncPreviewCallback()
		{
			isInitiated = false;
			// With setPreviewCallbackWithBuffer, frames arrive only while a buffer is queued, so
			// this single buffer must come back through releaseBuffer after each frame.
			getCamera().addCallbackBuffer(createVideoBuffer());
		}

		private byte[] createVideoBuffer()
		{
			VideoProfile profile = new VideoProfile(false, mContext, false);
			// Sized for 12 bits per pixel, as in the default NV21 preview format. Example: 640x480
			// gives 307200 pixels and 460800 bytes.
			int previewPixelCount = profile.height * profile.width;
			return new byte[previewPixelCount * 3 / 2];
		}

		@Override
		public void releaseBuffer(byte[] bytesToRelease)
		{
			// After the camera is gone the buffer is dropped rather than queued.
			if (getCamera() != null) {
				getCamera().addCallbackBuffer(bytesToRelease);
			}
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			if (!isInitiated) {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				isInitiated = true;
			}
			// Passes itself so the live recorder can hand the buffer back through releaseBuffer
			// when it is done with the frame.
			mFacebookLiveRecorder.onVideoFrame(data, this);
		}

	}
}
