package com.torvotia.app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Wraps the device camera for CameraPreview: opens the back or front camera on the preview's
 * holder with the sizes of CameraProperties, and releases it on stop().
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

	private Context mContext;
	private CameraProperties mProperties;
	private CameraConnectionListener mListener;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private int mCameraId;
	private int mCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
	private boolean mIsHD = true;

	public SurfaceCamera(Context context, CameraProperties properties)
	{
		mContext = context;
		mProperties = properties;
	}

	public void setCameraConnectionListener(CameraConnectionListener listener)
	{
		mListener = listener;
	}

	/**
	 * Opens the camera on the holder; after stop() this opens it again.
	 */
	public void setSurfaceHolder(SurfaceHolder holder)
	{
		mHolder = holder;
		if (mCamera == null) {
			open();
		}
	}

	private void open()
	{
		mCameraId = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras() && mCameraId < 0; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == mCameraType) {
				mCameraId = i;
			}
		}
		try {
			mCamera = mCameraId < 0 ? null : Camera.open(mCameraId);
		} catch (RuntimeException e) {
			// another app holds the camera
			mCamera = null;
		}
		if (mCamera == null) {
			mListener.onError();
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size size = closest(parameters.getSupportedPictureSizes(), mProperties.getPictureWidth(), mProperties.getPictureHeight());
		parameters.setPictureSize(size.width, size.height);
		mCamera.setParameters(parameters);
		setPreviewSize();
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		startPreview();
		mListener.onConnect();
	}

	private void startPreview()
	{
		try {
			mCamera.setDisplayOrientation(getDisplayOrientation());
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			mListener.onError();
		}
	}

	/**
	 * HD records at the video size of the settings; otherwise (live) the preview frames are the
	 * live profile's size, which its buffers expect.
	 */
	private void setPreviewSize()
	{
		int width = mProperties.getVideoWidth(mContext);
		int height = mProperties.getVideoHeight(mContext);
		if (!mIsHD) {
			VideoProfile profile = new VideoProfile(false, mContext, true);
			width = profile.width;
			height = profile.height;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size size = closest(parameters.getSupportedPreviewSizes(), width, height);
		parameters.setPreviewSize(size.width, size.height);
		mCamera.setParameters(parameters);
	}

	private static Camera.Size closest(List<Camera.Size> sizes, int width, int height)
	{
		Camera.Size best = sizes.get(0);
		for (Camera.Size size : sizes) {
			if (Math.abs(size.width - width) + Math.abs(size.height - height) < Math.abs(best.width - width) + Math.abs(best.height - height)) {
				best = size;
			}
		}
		return best;
	}

	public void onSizeChanged(int width, int height)
	{
		if (mCamera != null) {
			mCamera.stopPreview();
			startPreview();
		}
	}

	private int getDisplayDegrees()
	{
		return 90 * ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	private int getDisplayOrientation()
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// the front preview is mirrored
			return (360 - (info.orientation + getDisplayDegrees()) % 360) % 360;
		}
		return (info.orientation - getDisplayDegrees() + 360) % 360;
	}

	/**
	 * Degrees to turn what the sensor sees to show it upright at the display's rotation.
	 */
	public int getCameraPictureOrientation()
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation + getDisplayDegrees()) % 360;
		}
		return (info.orientation - getDisplayDegrees() + 360) % 360;
	}

	public String getFlashMode()
	{
		String mode = mCamera == null ? null : mCamera.getParameters().getFlashMode();
		return mode == null ? Camera.Parameters.FLASH_MODE_OFF : mode;
	}

	/**
	 * Cameras without that mode (no flash, front) keep theirs.
	 */
	public void setFlashMode(String flashMode)
	{
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(flashMode)) {
			parameters.setFlashMode(flashMode);
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * Reopens on the other side's camera, where the device has two.
	 */
	public void flip()
	{
		if (Camera.getNumberOfCameras() > 1) {
			stop();
			mCameraType = mCameraType == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
			open();
		}
	}

	public int getCameraType()
	{
		return mCameraType;
	}

	/**
	 * The id of the open camera, whose recording profiles apply.
	 */
	public int getCameraId()
	{
		return mCameraId;
	}

	public void toggleHD(boolean isHD)
	{
		mIsHD = isHD;
		if (mCamera != null) {
			mCamera.stopPreview();
			setPreviewSize();
			startPreview();
		}
	}

	public void stop()
	{
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	public void setPreviewCallback(Camera.PreviewCallback callback)
	{
		if (mCamera != null) {
			mCamera.setPreviewCallback(callback);
		}
	}

	/**
	 * Hands the JPEG turned upright; the preview, which stops for the shot, goes on.
	 */
	public void takePicture(final PictureTakenListener listener)
	{
		final int orientation = getCameraPictureOrientation();
		mCamera.takePicture(null, null, new Camera.PictureCallback()
		{
			@Override
			public void onPictureTaken(byte[] data, Camera camera)
			{
				if (mCamera != null) {
					mCamera.startPreview();
				}
				Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (picture == null) {
					return;
				}
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				listener.onPictureTaken(Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true));
			}
		});
	}

	public Camera.Size getPreviewSize()
	{
		return mCamera == null ? null : mCamera.getParameters().getPreviewSize();
	}

	public Camera getCamera()
	{
		return mCamera;
	}
}
