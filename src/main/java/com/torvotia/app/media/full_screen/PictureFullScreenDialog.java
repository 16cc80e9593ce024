/*
 * Pages through ReturnObject.pictures in a full-screen dialog, starting at ReturnObject.index. The
 * ViewPager builds one ImageView per page on demand and has ImageLoader fill it, either from a
 * local file or from the server picture URL. The second constructor builds that ReturnObject
 * through Helper.getPicturesOnlyArray from the media GroupMediaContentList holds.
 */
package com.torvotia.app.media.full_screen;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvotia.R;
import com.torvotia.api.Const;
import com.torvotia.api.models.Media;
import com.torvotia.app.groups.Helpers.GroupMediaContentList;
import com.torvotia.utils.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows pictures full screen, one page each, starting at the chosen one.
 */
public class PictureFullScreenDialog extends Dialog
{
	public PictureFullScreenDialog(final Context context, final ReturnObject pictures)
	{
		super(context, R.style.FullScreenDialog);
		setContentView(R.layout.picture_full_screen);
		ViewPager pager = (ViewPager) findViewById(R.id.picture_pager);
		pager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return pictures.pictures.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				Media picture = pictures.pictures.get(position);
				ImageView imageView = new ImageView(context);
				// Pictures not uploaded yet are shown from their file
				ImageLoader.getInstance().displayImage(picture.isLocal() ? "file://" + picture.getLocalPath()
						: Const.Url.getViewPictureUrl(context, picture.getBaseDomain(), picture.getMediaID()),
						imageView, Const.getImageOptions());
				// The pager needs the page added to the container here; the returned view is the
				// key that isViewFromObject later compares by identity.
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				// Removes the page the pager has dropped, so only the pages near the current one
				// stay in memory.
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}
		});
		// Set after the adapter, because the pager can only move to an item its adapter already
		// counts.
		pager.setCurrentItem(pictures.index);
	}

	/**
	 * A picture of the group on screen, whose media GroupMediaContentList holds.
	 */
	public PictureFullScreenDialog(Context context, String mediaID, int groupID)
	{
		// Helper turns the group's media list and the chosen media id into the picture list and
		// start index this dialog needs.
		this(context, Helper.getInstance().getPicturesOnlyArray(GroupMediaContentList.getInstance().mMediaList, mediaID, false));
	}
}
