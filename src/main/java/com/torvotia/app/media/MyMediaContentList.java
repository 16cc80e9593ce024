/*
 * Holds the media list, its index, usage totals and shared UI state as one lazily created instance
 * that screens read and write directly; the grid adapter copies the totals when built and writes
 * position on each row bind.
 */
package com.torvotia.app.media;

import android.annotation.TargetApi;
import android.os.Build;

import com.torvotia.api.models.Media;
import com.torvotia.utils.MediaDate;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MyMediaContentList {
    public ArrayList<Media> mMediaList = new ArrayList<Media>();
    public HashMap<String, Integer> mediasIndex = new HashMap<String, Integer>();
    public int mTotalUsage = 0;
    public int mTotalVideos = 0;
    public int mTotalPictures = 0;
    public int position = 0;
    public Boolean doRefresh = false;
    public boolean isReachedLimit = false;
    public boolean isPlaying = false;
    public int gridX = 0;
    public int gridY = 0;
    public ArrayList<MediaDate> mediaDates = new ArrayList<MediaDate>();
    public boolean isToastAfterBuy = false;
    /**
     * Private so that instances come only from getInstance.
     */
    private MyMediaContentList() {

    }

    private static MyMediaContentList myMediaContentList = null;

    /**
     * Creates the instance on the first call and returns that same object afterward.
     */
    public static MyMediaContentList getInstance() {
        if (myMediaContentList == null)
            myMediaContentList = new MyMediaContentList();
        return myMediaContentList;
    }

}
