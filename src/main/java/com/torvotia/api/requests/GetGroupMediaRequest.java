/*
 * Fetches one group's media on a background thread. On the UI thread it turns each entry into a
 * Media, stores the list in the database under the group id, and passes the group title and list
 * to the listener. doInBackground passes on only the answer's data object, and only when the
 * status is OK. Anything else becomes null, and then the listener is not called at all.
 */
package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Media;
import com.torvotia.database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A group's title and media, the last sent first; the media are kept in the database under the
 * group.
 */
public class GetGroupMediaRequest extends AsyncTask<Void, Void, JSONObject> {

    private Context mContext;
    private int mGroupId;
    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        /**
         * Called only when the server listed the group.
         */
        void onComplete(String title, ArrayList<Media> media);
    }

    public GetGroupMediaRequest(Context context, int groupId, OnCompleteListener listener) {
        mContext = context;
        mGroupId = groupId;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject response = ApiConnect.getInstance().httpGet(mContext, new UrlGenerator(mContext,
                Const.request.GET_GROUP_VIDEOS_BY_SENT_DATE, Const.parameters.GROUP_ID, String.valueOf(mGroupId)));
        // Status OK is required, not just an answer, because an error answer still parses as JSON.
        if (response == null || !Const.parameters.OK.equals(response.optString(Const.parameters.STATUS))) {
            return null;
        }
        return response.optJSONObject(Const.parameters.DATA);
    }

    @Override
    protected void onPostExecute(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONArray list = data.optJSONArray(Const.GroupParams.GROUP_VIDEOS);
        ArrayList<Media> media = new ArrayList<Media>();
        for (int i = 0; i < list.length(); i++) {
            media.add(new Media(list.optJSONObject(i)));
        }
        // The database is written before the listener runs, so a screen reading it from the
        // callback sees this list.
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        try {
            databaseHelper.setGroupMedia(mGroupId, media);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseHelper.onDestroy();
        // A missing title gives an empty string.
        mListener.onComplete(data.optString(Const.GroupParams.GROUP_TITLE), media);
    }
}
