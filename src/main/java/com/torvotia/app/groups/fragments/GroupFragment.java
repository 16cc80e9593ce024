package com.torvotia.app.groups.fragments;

import android.support.v4.app.Fragment;

/**
 * The common base of the group screens, so MainActivity can pass a notification to the shown group.
 */
public abstract class GroupFragment extends Fragment {

    public abstract int getGroupId();

    public abstract void onNotification();
}
