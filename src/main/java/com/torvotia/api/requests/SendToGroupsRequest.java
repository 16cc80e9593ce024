/*
 * Sends every given media to every given group in one request, with both id lists joined by
 * commas, and tells the listener on the UI thread whether the server answered with status OK.
 */
package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Media;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the media to each of the groups.
 */
public class SendToGroupsRequest extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private Media[] mMedia;
    private List<Integer> mGroupIds;
    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        void onComplete(boolean sent);
    }

    public SendToGroupsRequest(Context context, Media[] media, List<Integer> groupIds, OnCompleteListener listener) {
        mContext = context;
        mMedia = media;
        mGroupIds = groupIds;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<String> mediaIds = new ArrayList<String>();
        for (Media media : mMedia) {
            mediaIds.add(media.getMediaID());
        }
        // For media ids "a1" and "b2" and groups 3 and 7 the parameters read "a1,b2" and "3,7";
        // TextUtils.join uses each element's toString.
        UrlGenerator url = new UrlGenerator(mContext, Const.request.SET_VIDEOS_GROUPS, Const.parameters.MEDIA_IDS, TextUtils.join(",", mediaIds));
        url.append(Const.parameters.GROUP_IDS, TextUtils.join(",", mGroupIds));
        JSONObject response = ApiConnect.getInstance().httpGet(mContext, url);
        // Gives false for no answer as well as for an error status, so the listener cannot tell
        // them apart.
        return response != null && Const.parameters.OK.equals(response.optString(Const.parameters.STATUS));
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        mListener.onComplete(sent);
    }
}
