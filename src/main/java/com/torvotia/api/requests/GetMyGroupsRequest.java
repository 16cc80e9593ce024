/*
 * Fetches the user's groups on a background thread and parses them there. On the UI thread it
 * makes them the shared list in MyGroupsContentList, clears its refresh flag and writes them to
 * the database. The listener is called in every case, with null when there was no answer or the
 * status was not OK. It runs after the shared list is updated, so it sees the new groups.
 */
package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Group;
import com.torvotia.app.groups.Helpers.MyGroupsContentList;
import com.torvotia.database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The user's groups, most recently active first; an answer is kept in the database and in
 * MyGroupsContentList.
 */
public class GetMyGroupsRequest extends AsyncTask<Void, Void, ArrayList<Group>> {

    private Context mContext;
    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        /**
         * groups is null when the server gave no list.
         */
        void onComplete(ArrayList<Group> groups);
    }

    public GetMyGroupsRequest(Context context, OnCompleteListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected ArrayList<Group> doInBackground(Void... params) {
        JSONObject response = ApiConnect.getInstance().httpGet(mContext, new UrlGenerator(mContext, Const.request.GET_MY_GROUPS_BY_LAST_ACTIVE));
        if (response == null || !Const.parameters.OK.equals(response.optString(Const.parameters.STATUS))) {
            // Null, not an empty list, tells onPostExecute and the listener that nothing arrived,
            // so the old shared groups and stored groups stay in place.
            return null;
        }
        JSONArray list = response.optJSONArray(Const.parameters.DATA);
        ArrayList<Group> groups = new ArrayList<Group>();
        for (int i = 0; i < list.length(); i++) {
            groups.add(new Group(list.optJSONObject(i)));
        }
        return groups;
    }

    @Override
    protected void onPostExecute(ArrayList<Group> groups) {
        if (groups != null) {
            MyGroupsContentList.getInstance().mGroups = groups;
            // Marks the shared list as current after this fetch.
            MyGroupsContentList.getInstance().doRefresh = false;
            DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
            try {
                databaseHelper.setGroups(groups);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            databaseHelper.onDestroy();
        }
        mListener.onComplete(groups);
    }
}
