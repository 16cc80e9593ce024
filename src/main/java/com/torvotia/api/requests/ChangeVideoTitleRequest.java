/*
 * Sends one update request with the media's server id and the new title on a background thread;
 * the answer is ignored and no listener is called, so the caller learns nothing of the outcome.
 */
package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Media;

/**
 * Renames the media on the server; the screens change their copy themselves.
 */
public class ChangeVideoTitleRequest extends AsyncTask<Void, Void, Void> {

    private Media mMedia;
    private String mNewTitle;
    private Context mContext;

    public ChangeVideoTitleRequest(Media media, String newTitle, Context context) {
        mMedia = media;
        mNewTitle = newTitle;
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        UrlGenerator url = new UrlGenerator(mContext, Const.request.UPDATE_VIDEO, Const.parameters.MEDIA_ID, mMedia.getMediaID());
        // The title goes in as a second query parameter after the media id.
        url.append(Const.parameters.VIDEO_TITLE, mNewTitle);
        ApiConnect.getInstance().httpGet(mContext, url);
        return null;
    }
}
