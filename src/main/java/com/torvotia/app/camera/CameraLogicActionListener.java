package com.torvotia.app.camera;

import com.torvotia.app.main.CamraApplication;

/**
 * the logic communicate with the UI thru this class
 * 
 */
public interface CameraLogicActionListener
{

	/**
	 * change capture button display between shooting and idle (start, stop)
	 * 
	 * @param bIsShooting
	 */
	public void setShootingMode(boolean bIsShooting);
	
	/**
	 * change capture button display between video and photo (start, stop)
	 * 
	 * @param bIsVideoMode
	 */
	public void setCaptureMode(boolean bIsVideoMode);

	/**
	 * lock the app orientation mode.
	 * 
	 * @param nOrientation
	 */
	public void setOrientation(int nOrientation);
	
	/**
	 * change the text of the timer
	 * @param sTime
	 */
	public void setTimerText(String sTime);
	
	/**
	 * a snapshot was taken.
	 */
	public void blink();
	
	/**
	 * get current device rotation 
	 */
	public int getRotation();
	
	/**
	 * get device default rotation
	 */
	public int getDefaultRotation();

	/**
	 * the flash has been toggled.
	 */
	public void setFlashMode(boolean bIsOn);
	
	/** showing the stop button as disabled until the recording is really stops */
	public void setStopPressed(boolean bIsPressed);
	
	/**
	 * enable / disable facebook button
	 * @param bEnable
	 */
	public void setFacebookButtonEnable(boolean bEnable);
	
	/**
	 * check if facebook button is enable
	 */
	public boolean getFacebookButtonEnable();
	
	/**
	 * reset the facebook button state
	 * @param bLoggedIn - logged into facebook
	 */
	public void resetFacebook(boolean bLoggedIn);

	/**
	 * register an application listener for logic initialization
	 * 
	 * @param listener
	 */
	public void registerToApplicationEvent(CamraApplication.CamraApplicationListener listener);
	
	/**
	 * show / hide camera shooting tooltip
	 */
	public void toggleShootingTooltip(boolean bOn);
	
	/**
	 * show / hide video shooting tooltip
	 */
	public void toggleVideosTooltip(boolean bOn);

}
