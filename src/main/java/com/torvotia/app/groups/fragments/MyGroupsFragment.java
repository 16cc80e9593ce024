package com.torvotia.app.groups.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.torvotia.api.models.Group;

/**
 * The user's groups. It shows nothing yet.
 */
@SuppressLint("ValidFragment")
public class MyGroupsFragment extends Fragment {

    public interface OnGroupSelectedListener {
        void onGroupSelected(Group group);
    }

    public MyGroupsFragment() {

    }

    public MyGroupsFragment(Context context, OnGroupSelectedListener listener) {
    }
}
