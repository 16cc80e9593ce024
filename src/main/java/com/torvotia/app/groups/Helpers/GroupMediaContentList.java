package com.torvotia.app.groups.Helpers;

import com.torvotia.api.models.Media;

import java.util.ArrayList;

/**
 * One process-wide holder of the shown group's media and counts, read and written directly.
 */
public class GroupMediaContentList {
    public ArrayList<Media> mMediaList = new ArrayList<Media>();
    public int mTotalUsage = 0;
    public int mTotalPictures = 0;
    public int mTotalVideos = 0;
    public int position = 0;

    private GroupMediaContentList() {

    }

    private static GroupMediaContentList groupMediaContentList = null;

    public static GroupMediaContentList getInstance() {
        if (groupMediaContentList == null)
            groupMediaContentList = new GroupMediaContentList();
        return groupMediaContentList;
    }

}
