package com.torvotia.app.groups.fragments;

import android.annotation.SuppressLint;
import android.content.Context;

import com.torvotia.api.models.Group;
import com.torvotia.api.models.Media;

/**
 * The group screen in list mode: the grid one with one column (it inherits OnGroupFragmentListener).
 */
@SuppressLint("ValidFragment")
public class GroupGridListFragment extends GroupGridFragment {

    public GroupGridListFragment() {

    }

    public GroupGridListFragment(Context context, Group group, Media[] media, String videoToOpen, OnGroupFragmentListener listener) {
        super(context, group, media, videoToOpen, listener);
    }

    @Override
    protected int getNumColumns() {
        return 1;
    }
}
