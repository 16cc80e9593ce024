package com.torvotia.app.media.full_screen;

import android.app.Dialog;
import android.content.Context;

/**
 * Shows pictures full screen. It shows none yet.
 */
public class PictureFullScreenDialog extends Dialog
{
	public PictureFullScreenDialog(Context context, ReturnObject pictures)
	{
		super(context);
	}

	public PictureFullScreenDialog(Context context, String mediaID, int groupID)
	{
		super(context);
	}
}
