package com.torvotia.app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * Wraps the device camera for CameraPreview. It opens no camera yet, so getCamera() is null.
 */
public class SurfaceCamera
{
	public interface CameraConnectionListener
	{
		void onError();

		void onConnect();
	}

	public interface PictureTakenListener
	{
		void onPictureTaken(Bitmap picture);
	}

	public SurfaceCamera(Context context, CameraProperties properties)
	{
	}

	public void setCameraConnectionListener(CameraConnectionListener listener)
	{
	}

	public void setSurfaceHolder(SurfaceHolder holder)
	{
	}

	public void onSizeChanged(int width, int height)
	{
	}

	public int getCameraPictureOrientation()
	{
		return 0;
	}

	public String getFlashMode()
	{
		return Camera.Parameters.FLASH_MODE_OFF;
	}

	public void setFlashMode(String flashMode)
	{
	}

	public void flip()
	{
	}

	public int getCameraType()
	{
		return Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public void toggleHD(boolean isHD)
	{
	}

	public void stop()
	{
	}

	public void setPreviewCallback(Camera.PreviewCallback callback)
	{
	}

	public void takePicture(PictureTakenListener listener)
	{
	}

	public Camera.Size getPreviewSize()
	{
		return null;
	}

	public Camera getCamera()
	{
		return null;
	}
}
