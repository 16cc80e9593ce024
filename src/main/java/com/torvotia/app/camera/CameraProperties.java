package com.torvotia.app.camera;

import android.content.Context;
import android.media.CamcorderProfile;

import com.torvotia.settings.ApplicationSettings;
import com.torvotia.settings.UserSettings;

public class CameraProperties
{

	private int mVideoWidth;
	private int mVideoHeight;
	private int mVideoWidthHD;
	private int mVideoHeightHD;
	private int mPictureWidth;
	private int mPictureHeight;
	private int mThumbWidth;
	private int mThumbHeight;
	private int mBitRate;
	private int mBitRateHD;
	private int mFrameRate;
	private int mFrameRateHD;

	public CameraProperties(Context context)
	{
		// Every default here except the two frame rates is overwritten from ApplicationSettings
		// below.
		mVideoWidth = 768;
		mVideoHeight = 432;
		mVideoWidthHD = 1280;
		mVideoHeightHD = 720;
		mPictureWidth = 1080;
		mPictureHeight = 720;
		mThumbWidth = 320;
		mThumbHeight = 240;
		mBitRate = 1000000;
		mFrameRate = 24;
		mFrameRateHD = 30;

		ApplicationSettings properties = ApplicationSettings.getInstance(context);
		mVideoHeight = properties.getVideoHeight();
		mVideoWidth = properties.getVideoWidth();
		mVideoHeightHD = properties.getVideoHeightHD();
		mVideoWidthHD = properties.getVideoWidthHD();
		// Thumbnails are a quarter of the picture size, using integer division. For example,
		// 1080x720 gives 270x180.
		mThumbHeight = properties.getPictureHeight() / 4;
		mThumbWidth = properties.getPictureWidth() / 4;
		mPictureHeight = properties.getPictureHeight();
		mPictureWidth = properties.getPictureWidth();
		mBitRate = properties.getVideoBitRate();
		mBitRateHD = properties.getVideoBitRate4g();
	}
	
	public int getVideoWidth(Context context)
	{
		return isHD(context) ? mVideoWidthHD : mVideoWidth;
	}

	/**
	 * get the HD video width regardless of the quality setting
	 */
	public int getVideoWidthHD(Context context)
	{
		return mVideoWidthHD;
	}

	public Boolean isHD(Context context){
		// The setting is read on every call. Only "true", in any case, means HD; a missing or
		// other value means default quality.
		return Boolean.valueOf(UserSettings.getInstance().getSetting(context, "preferences_hd_quality"));
	}
	
	public int getVideoHeight(Context context)
	{
		return isHD(context) ? mVideoHeightHD : mVideoHeight;
	}

	/**
	 * get the HD video height regardless of the quality setting
	 */
	public int getvideoHeightHd(Context context)
	{
		return mVideoHeightHD;
	}

	/**
	 * get picture width according to settings
	 * 
	 * @return mPictureWidth
	 */
	public int getPictureWidth()
	{
		return mPictureWidth;
	}

	/**
	 * get picture height according to settings
	 * 
	 * @return mPictureHeight
	 */
	public int getPictureHeight()
	{
		return mPictureHeight;
	}

	/**
	 * get thumbnail width according to settings
	 * 
	 * @return mThumbWidth
	 */
	public int getThumbWidth()
	{
		return mThumbWidth;
	}

	/**
	 * get thumbnail height according to settings
	 * 
	 * @return mThumbHeight
	 */
	public int getThumbHeight()
	{
		return mThumbHeight;
	}

	/**
	 * find the matching media record profile to our video size
	 * 
	 * @return Media profile id
	 */
	public int getCameraProfile(Context context)
	{
		// This picks the profile nearest the current video height. On a tie, the earlier entry
		// wins because of the strict <. For example, height 600 is 120 from both 480 and 720, so
		// 480P is chosen.
		int[][] profileValues = new int[][] { { 480, CamcorderProfile.QUALITY_480P }, { 720, CamcorderProfile.QUALITY_720P }, { 1080, CamcorderProfile.QUALITY_1080P } };
		int nClosestProfile = CamcorderProfile.QUALITY_480P;
		int nDiff = Integer.MAX_VALUE;

		for (int i = 0; i < profileValues.length; i++) {
			if (Math.abs(this.getVideoHeight(context) - profileValues[i][0]) < nDiff) {
				nClosestProfile = profileValues[i][1];
				nDiff = Math.abs(this.getVideoHeight(context) - profileValues[i][0]);
			}
		}

		return nClosestProfile;
	}

	/**
	 * get the bit rate according to video size and settings
	 * 
	 * @return mBitRate
	 */
	public int getBitRate(Context context)
	{
		// The settings value is multiplied by 1000. For example, 1000 gives 1000000.
		return (isHD(context) ? mBitRateHD : mBitRate) * 1000;
	}

	/**
	 * get the frame rate according to video size and settings
	 * 
	 * @return mFrameRate
	 */
	public int getFrameRate(Context context)
	{
		// The frame rates are never taken from settings, so they are always 24 or 30.
		return isHD(context) ? mFrameRateHD : mFrameRate; 
	}
}
