package com.torvotia.app.camera.media_recorder;

import android.content.Context;

import com.torvotia.app.camera.CameraPreview;
import com.torvotia.app.camera.CameraProperties;
import com.torvotia.app.camera.SurfaceCamera;

/**
 * Records a video with the platform recorder. It records nothing yet, so isRecording() stays
 * false and CameraLogic treats every start as failed.
 */
public class Recorder
{
	public interface RecorderStateListener
	{
		void onStopped();

		void onStarted();

		void onError();
	}

	private String mVideoPath;

	public Recorder(RecorderStateListener listener)
	{
	}

	public boolean isRecording()
	{
		return false;
	}

	public void startRecording(Context context, String videoPath, CameraProperties properties, SurfaceCamera camera, CameraPreview preview, int cameraOrientation, boolean isLive)
	{
		mVideoPath = videoPath;
	}

	public void stopRecordingForBackground(boolean background)
	{
	}

	public void stopRecording(boolean background)
	{
	}

	public String getVideoPath()
	{
		return mVideoPath;
	}
}
