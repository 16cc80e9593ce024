/*
 * Fetches one page of the user's media on a background thread. On the UI thread it parses the
 * entries and the usage totals, writes the totals to MyMediaContentList and each media to the
 * database, then calls onComplete with the list. onFailed is called instead when there was no
 * answer, the status was not OK, or the data lacks the list or a total, since those use the
 * throwing get calls.
 */
package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Media;
import com.torvotia.api.models.Result;
import com.torvotia.app.media.MyMediaContentList;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.utils.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's media from the given id on (all for 0), newest first. They are stored in the
 * database and the totals in MyMediaContentList before the listener hears of them.
 */
public class GetMyMediaRequest extends AsyncTask<Void, Void, JSONObject> {

    private Context mContext;
    private int mFirstMediaID;
    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        void onComplete(ArrayList<Media> result);

        void onFailed();
    }

    public GetMyMediaRequest(Context context, int firstMediaID, OnCompleteListener listener) {
        mContext = context;
        mFirstMediaID = firstMediaID;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject response = ApiConnect.getInstance().httpGet(mContext,
                new UrlGenerator(mContext, Const.request.GET_MY_VIDEOS, Const.parameters.MEDIA_ID, String.valueOf(mFirstMediaID)));
        // Only an OK answer is passed on, so null in onPostExecute covers both no connection and
        // an error status.
        return response != null && Const.parameters.OK.equals(response.optString(Const.parameters.STATUS)) ? response : null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        if (response == null) {
            mListener.onFailed();
            return;
        }
        // The list is collected first and handed over only when parsing succeeded, so onComplete
        // never gets a partial list.
        ArrayList<Media> result = new ArrayList<Media>();
        MyMediaContentList content = MyMediaContentList.getInstance();
        try {
            JSONObject data = Result.getData(response);
            JSONArray list = data.getJSONArray(Const.parameters.LAST_VIDEOS);
            for (int i = 0; i < list.length(); i++) {
                result.add(new Media(list.getJSONObject(i)));
            }
            // The totals are read after the whole list, so a bad entry fails before any total
            // changes.
            content.mTotalUsage = data.getInt(Const.usage.TOTAL_USAGE);
            content.mTotalVideos = data.getInt(Const.usage.TOTAL_VIDEOS);
            content.mTotalPictures = data.getInt(Const.usage.TOTAL_PICTURES);
        } catch (JSONException e) {
            mListener.onFailed();
            return;
        }
        // The screens open and close the database on this thread, so it is written here
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        for (Media media : result) {
            // One create per media, in the server's newest-first order.
            databaseHelper.createMedia(Helper.getInstance().convertMediaToMediaDB(media, false));
        }
        databaseHelper.onDestroy();
        mListener.onComplete(result);
    }
}
