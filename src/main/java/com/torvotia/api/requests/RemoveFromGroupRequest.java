/*
 * Sends one request naming the media's server id and the group id on a background thread; the
 * answer is ignored and no listener is called, so the caller learns nothing of the outcome.
 */
package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Media;

/**
 * Takes the media out of the group on the server; the media itself stays.
 */
public class RemoveFromGroupRequest extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private Media mMedia;
    private int mGroupId;

    public RemoveFromGroupRequest(Context context, Media media, int groupId) {
        mContext = context;
        mMedia = media;
        mGroupId = groupId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        UrlGenerator url = new UrlGenerator(mContext, Const.request.REMOVE_VIDEO_FROM_GROUP, Const.parameters.MEDIA_ID, mMedia.getMediaID());
        // The group id is sent as decimal text: group 12 becomes "12".
        url.append(Const.parameters.GROUP_ID, String.valueOf(mGroupId));
        ApiConnect.getInstance().httpGet(mContext, url);
        return null;
    }
}
