package com.torvotia.app.groups.fragments;

import android.annotation.SuppressLint;
import android.content.Context;

import com.torvotia.api.models.Group;
import com.torvotia.api.models.Media;

/**
 * One group's media. It shows nothing yet.
 */
@SuppressLint("ValidFragment")
public class GroupGridFragment extends GroupFragment {

    public interface OnGroupFragmentListener {
        void onBackToGroupFragment();
    }

    public GroupGridFragment() {

    }

    public GroupGridFragment(Context context, Group group, Media[] media, String videoToOpen, OnGroupFragmentListener listener) {
    }

    /**
     * -1 matches no group, so no notification is taken for this screen yet.
     */
    @Override
    public int getGroupId() {
        return -1;
    }

    @Override
    public void onNotification() {
    }

    public void refreshAfterAddedToGroup() {
    }

    public void refreshMediaAfterDelete() {
    }
}
