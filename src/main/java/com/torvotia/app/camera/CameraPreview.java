package com.torvotia.app.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera surface view.
 * 
 * 
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{

	// **********************************************
	// Members
	// **********************************************

	/** The hold that actually draw the surface. */
	private SurfaceHolder mHolder;

	// **********************************************
	// Members
	// **********************************************
	private CameraProperties mProperties;
	private SurfaceCamera mCamera;
	private SurfaceCamera.CameraConnectionListener mCameraConnectionListener;

	int currentZoomLevel = 0;
	int maxZoomLevel = 0;
	int MAX_ZOOM = 10;

	// **********************************************
	// Ctor
	// **********************************************

	

	public CameraPreview(Context context)
	{
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CameraPreview(Context context, CameraProperties properties, SurfaceCamera.CameraConnectionListener cameraConnectionListener)
	{
		super(context);
		this.mCameraConnectionListener = cameraConnectionListener;
		this.mProperties = properties;
		// Only this constructor starts the preview. With the others, mCamera stays null and no
		// surface callback is registered until startPreview is called.
		startPreview();
	}

	// **********************************************
	// public methods
	// **********************************************

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{		
		startPreview();		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		stopPreview();		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// This runs only while the callback is registered, so mHolder is set.
		if (mHolder.getSurface() != null) {
			mCamera.onSizeChanged(w, h);
		}
	}

	/**
	 * get the camera orientation as judstify to the sensor
	 */
	public int getCameraOrientation()
	{
		return mCamera.getCameraPictureOrientation();
	}

	/**
	 * Change the flash mode to the next one.
	 * 
	 * @return the flash mode str().
	 */
	public String toggleFlash()
	{
		setNextFlashMode();
		return mCamera.getFlashMode();
	}

	/**
	 * flip camera.
	 * 
	 * @return the new camera type.
	 */
	public int switchCamera()
	{
		mCamera.flip();
		return mCamera.getCameraType();
	}

	/**
	 * set the video mode to HD (true) or default quality (false)
	 * @param bIsHD
	 */
	public void toggleHD(boolean bIsHD)
	{
		mCamera.toggleHD(bIsHD);
	}

	/**
	 * Start the camera preview
	 */
	public void startPreview()
	{
		// The camera is created once and kept across stop and start. The holder is fetched again
		// and re-registered after stopPreview has cleared it.
		if (mCamera == null) {
			mCamera = new SurfaceCamera(getContext(), mProperties);
			mCamera.setCameraConnectionListener(mCameraConnectionListener);
		}
		if (mHolder == null) {
			mHolder = getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			mHolder.setFormat(PixelFormat.OPAQUE);
			mCamera.setSurfaceHolder(mHolder);
		}
	}

	/**
	 * Stop the camera preview.
	 */
	public void stopPreview()
	{
		if (mCamera != null) {
			mCamera.stop();
			mCamera.setPreviewCallback(null);
		}
		
		if (mHolder != null) {
			mHolder.removeCallback(this);
			// Clearing the holder lets the next startPreview register the callback again.
			mHolder = null;
		}
	}

	/**
	 * take picture
	 * 
	 * @param listener
	 */
	public void takePicture(SurfaceCamera.PictureTakenListener listener)
	{
		mCamera.takePicture(listener);
	}

	/**
	 * set the next flash mode on the camera supported modes.
	 */
	private void setNextFlashMode()
	{
		String flashMode = mCamera.getFlashMode();
		// This cycles only between torch and off; any other mode is set back unchanged.
		if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
			flashMode = Camera.Parameters.FLASH_MODE_OFF;
		} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
			flashMode = Camera.Parameters.FLASH_MODE_TORCH;
		}
		mCamera.setFlashMode(flashMode);
	}
	
	/**
	 * gets the camera size
	 */
	public Camera.Size getCameraSize(){
		return mCamera.getPreviewSize();
	}

	/**
	 * get SurfaceCamera
	 */
	public SurfaceCamera getCamera()
	{
		return mCamera;
	}
}
