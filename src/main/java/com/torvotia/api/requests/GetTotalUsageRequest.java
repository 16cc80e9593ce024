package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Result;
import com.torvotia.app.media.MyMediaContentList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server how much of the user's storage is used and how many videos and pictures it
 * holds, and keeps the answer in MyMediaContentList for My Media.
 */
public class GetTotalUsageRequest extends AsyncTask<Void, Void, JSONObject> {

    private Context mContext;
    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        void onComplete(int mbUsage, int videoCount, int imageCount);
    }

    public GetTotalUsageRequest(Context context, OnCompleteListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject response = ApiConnect.getInstance().httpGet(mContext, new UrlGenerator(mContext, Const.request.GET_TOTAL_USAGE));
        try {
            return response == null ? null : Result.getData(response);
        } catch (JSONException e) {
            // not logged in yet: the totals stay as they were
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject usage) {
        if (usage == null) {
            return;
        }
        MyMediaContentList content = MyMediaContentList.getInstance();
        content.mTotalUsage = usage.optInt(Const.usage.TOTAL_USAGE);
        content.mTotalVideos = usage.optInt(Const.usage.TOTAL_VIDEOS);
        content.mTotalPictures = usage.optInt(Const.usage.TOTAL_PICTURES);
        mListener.onComplete(content.mTotalUsage, content.mTotalVideos, content.mTotalPictures);
    }
}
