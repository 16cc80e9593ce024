package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Media;
import com.torvotia.app.media.MyMediaContentList;

/**
 * Removes the media from the server and from the shared My Media list, which the screens
 * rebuild their lists from.
 */
public class DeleteVideoRequest extends AsyncTask<Void, Void, Void> {

    private Media mMedia;
    private Context mContext;

    public DeleteVideoRequest(Media media, Context context) {
        mMedia = media;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        MyMediaContentList.getInstance().mMediaList.remove(mMedia);
    }

    @Override
    protected Void doInBackground(Void... params) {
        ApiConnect.getInstance().httpGet(mContext,
                new UrlGenerator(mContext, Const.request.REMOVE_VIDEO, Const.parameters.MEDIA_ID, mMedia.getMediaID()));
        return null;
    }
}
