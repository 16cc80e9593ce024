package com.torvotia.app.camera.media_recorder;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.torvotia.app.camera.CameraPreview;
import com.torvotia.app.camera.CameraProperties;
import com.torvotia.app.camera.SurfaceCamera;

import java.io.File;

/**
 * Records a video from the open camera with the platform recorder, at the camcorder profile
 * CameraProperties picks and its bit rate.
 */
public class Recorder
{
	public interface RecorderStateListener
	{
		void onStopped();

		void onStarted();

		void onError();
	}

	private RecorderStateListener mListener;
	private MediaRecorder mMediaRecorder;
	private Camera mCamera;
	private String mVideoPath;
	private boolean mRecording;

	public Recorder(RecorderStateListener listener)
	{
		mListener = listener;
	}

	public boolean isRecording()
	{
		return mRecording;
	}

	/**
	 * A failed start leaves isRecording() false and the camera with the app.
	 */
	public void startRecording(Context context, String videoPath, CameraProperties properties, SurfaceCamera camera, CameraPreview preview, int cameraOrientation, boolean isLive)
	{
		mVideoPath = videoPath;
		mCamera = camera.getCamera();
		mMediaRecorder = new MediaRecorder();
		try {
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setProfile(CamcorderProfile.get(camera.getCameraId(), properties.getCameraProfile(context)));
			mMediaRecorder.setVideoEncodingBitRate(properties.getBitRate(context));
			mMediaRecorder.setOutputFile(videoPath);
			mMediaRecorder.setPreviewDisplay(preview.getHolder().getSurface());
			mMediaRecorder.setOrientationHint(cameraOrientation);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			mListener.onError();
			return;
		}
		mRecording = true;
		mListener.onStarted();
	}

	public void stopRecordingForBackground(boolean background)
	{
		stopRecording(background);
	}

	public void stopRecording(boolean background)
	{
		if (!mRecording) {
			return;
		}
		mRecording = false;
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before any frame: the file holds no video
			new File(mVideoPath).delete();
		}
		release();
		mListener.onStopped();
	}

	private void release()
	{
		mMediaRecorder.release();
		mMediaRecorder = null;
		if (mCamera != null) {
			// the preview goes on with the app's camera
			mCamera.lock();
		}
	}

	public String getVideoPath()
	{
		return mVideoPath;
	}
}
