package com.torvotia.app.camera;

import android.content.Context;

import com.torvotia.settings.ApplicationSettings;

/**
 * The frame, audio and thumbnail sizes of one FFmpeg recording, read from the settings as
 * CameraProperties reads them.
 */
public class VideoProfile
{
	public int width;
	public int height;
	public int audioSampleRate;
	public int frameRate;
	public int bitRate;
	public int thumbWidth;
	public int thumbHeight;

	public VideoProfile(boolean isHD, Context context, boolean isLive)
	{
		// isLive changes nothing: the live recorder and the preview buffer it is fed from must
		// have the same frame size.
		ApplicationSettings settings = ApplicationSettings.getInstance(context);
		CameraProperties properties = new CameraProperties(context);
		width = isHD ? settings.getVideoWidthHD() : settings.getVideoWidth();
		height = isHD ? settings.getVideoHeightHD() : settings.getVideoHeight();
		// Same rates as CameraProperties: settings bit rates are in kbit/s, frame rates are fixed.
		bitRate = (isHD ? settings.getVideoBitRate4g() : settings.getVideoBitRate()) * 1000;
		frameRate = isHD ? 30 : 24;
		// 44.1 kHz is the one rate every device's AudioRecord supports.
		audioSampleRate = 44100;
		thumbWidth = properties.getThumbWidth();
		thumbHeight = properties.getThumbHeight();
	}
}
