package com.torvotia.app.media.full_screen;

import com.torvotia.api.models.Media;

import java.util.ArrayList;

/**
 * What PictureFullScreenDialog pages through: the pictures only, and the one to show first.
 */
public class ReturnObject
{
	public final ArrayList<Media> pictures;
	public final int index;

	public ReturnObject(ArrayList<Media> pictures, int index)
	{
		this.pictures = pictures;
		this.index = index;
	}
}
