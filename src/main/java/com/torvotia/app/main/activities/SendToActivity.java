/*
 * Shows the groups cached in MyGroupsContentList at once, then replaces them with the list
 * GetMyGroupsRequest fetches. Every ticked row is cleared when the list is replaced. On send, the
 * ticked row positions are mapped to group ids, which go with the media to SendToGroupsRequest.
 * Success marks the groups cache for refresh and closes the screen; failure shows a toast and
 * leaves the screen open for another try.
 */
package com.torvotia.app.main.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torvotia.R;
import com.torvotia.api.models.Group;
import com.torvotia.api.models.Media;
import com.torvotia.api.requests.GetMyGroupsRequest;
import com.torvotia.api.requests.SendToGroupsRequest;
import com.torvotia.app.groups.Helpers.MyGroupsContentList;
import com.torvotia.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the media given as "extra_media" to the groups the user ticks, then closes.
 */
public class SendToActivity extends Activity {

    private Media[] mMedia;
    private ListView mGroupsList;
    private ArrayList<Group> mGroups = new ArrayList<Group>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_to_activity);
        mMedia = Util.getMediaArray(getIntent(), "extra_media");
        mGroupsList = (ListView) findViewById(R.id.send_to_groups);
        // The cached list fills the screen while the request below runs, so the user can pick
        // groups before the fresh list arrives.
        showGroups(MyGroupsContentList.getInstance().mGroups);
        new GetMyGroupsRequest(this, new GetMyGroupsRequest.OnCompleteListener() {
            @Override
            public void onComplete(ArrayList<Group> groups) {
                // A null answer keeps the list already shown and its ticks.
                if (groups != null) {
                    showGroups(groups);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        findViewById(R.id.send_to_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void showGroups(ArrayList<Group> groups) {
        // mGroups must be the very list the adapter was built from, because send() maps checked
        // row positions straight back into it.
        mGroups = groups;
        List<String> titles = new ArrayList<String>();
        for (Group group : groups) {
            titles.add(group.getTitle());
        }
        // Old ticks are cleared because the same position in the new list can be a different
        // group.
        mGroupsList.clearChoices();
        mGroupsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles));
    }

    private void send() {
        List<Integer> groupIds = new ArrayList<Integer>();
        SparseBooleanArray checked = mGroupsList.getCheckedItemPositions();
        // Example: groups A, B, C with B and C ticked give checked.get(1) and checked.get(2) true,
        // so the ids of B and C are sent; positions never ticked read as false.
        for (int i = 0; i < mGroups.size(); i++) {
            if (checked.get(i)) {
                groupIds.add(mGroups.get(i).getId());
            }
        }
        // With nothing ticked, no request is made and the screen stays open.
        if (groupIds.isEmpty()) {
            Toast.makeText(this, R.string.send_to_no_group, Toast.LENGTH_SHORT).show();
            return;
        }
        new SendToGroupsRequest(this, mMedia, groupIds, new SendToGroupsRequest.OnCompleteListener() {
            @Override
            public void onComplete(boolean sent) {
                // The toast shows either way; only success closes the screen, so after a failure
                // the ticks are still there to retry.
                Toast.makeText(SendToActivity.this, sent ? R.string.send_to_sent : R.string.send_to_failed, Toast.LENGTH_SHORT).show();
                if (sent) {
                    // The groups' order and counts changed.
                    MyGroupsContentList.getInstance().doRefresh = true;
                    finish();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
