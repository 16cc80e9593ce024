/*
 * Shows the titles of the groups held in the process-wide MyGroupsContentList. When that holder is
 * empty, it is first filled from the database, and the titles are drawn straight away. A server
 * request follows only while doRefresh is set. The completion ignores the list it receives and
 * redraws from the holder. Row positions map to holder entries by index, so the title order and
 * the holder's order must match.
 */
package com.torvotia.app.groups.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvotia.R;
import com.torvotia.api.models.Group;
import com.torvotia.api.requests.GetMyGroupsRequest;
import com.torvotia.app.groups.Helpers.MyGroupsContentList;
import com.torvotia.database.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The user's groups, most recently active first. The stored list shows at once; the server is
 * asked on the first show and whenever MyGroupsContentList.doRefresh is set.
 */
@SuppressLint("ValidFragment")
public class MyGroupsFragment extends Fragment {

    /**
     * Called with the group behind the row that was tapped.
     */
    public interface OnGroupSelectedListener {
        void onGroupSelected(Group group);
    }

    private Context mContext;
    private OnGroupSelectedListener mListener;
    private ArrayAdapter<String> mAdapter;
    private View mEmptyText;

    public MyGroupsFragment() {

    }

    public MyGroupsFragment(Context context, OnGroupSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_groups_fragment, container, false);
        mEmptyText = view.findViewById(R.id.my_groups_empty);
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
        ListView list = (ListView) view.findViewById(R.id.my_groups_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Correct only while the adapter's rows mirror the holder's list. showGroups keeps
                // them aligned by adding one title per group in the same order.
                mListener.onGroupSelected(MyGroupsContentList.getInstance().mGroups.get(position));
            }
        });

        final MyGroupsContentList content = MyGroupsContentList.getInstance();
        // The database is read only when the holder is empty, so after the first fill the
        // in-memory list wins over stored rows. A failed query leaves the list empty.
        if (content.mGroups.isEmpty()) {
            DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
            try {
                content.mGroups = databaseHelper.getGroups();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            databaseHelper.onDestroy();
        }
        showGroups();
        // doRefresh is read here but not cleared, so every view creation asks the server again
        // until something else resets it.
        if (content.doRefresh) {
            new GetMyGroupsRequest(mContext, new GetMyGroupsRequest.OnCompleteListener() {
                @Override
                public void onComplete(ArrayList<Group> groups) {
                    showGroups();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return view;
    }

    private void showGroups() {
        // Clearing first makes each call redraw the whole list instead of appending to it.
        mAdapter.clear();
        for (Group group : MyGroupsContentList.getInstance().mGroups) {
            mAdapter.add(group.getTitle());
        }
        // "No groups" only once the server said so.
        mEmptyText.setVisibility(mAdapter.isEmpty() && !MyGroupsContentList.getInstance().doRefresh ? View.VISIBLE : View.GONE);
    }
}
