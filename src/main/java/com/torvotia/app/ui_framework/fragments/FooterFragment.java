package com.torvotia.app.ui_framework.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The tab bar of MainActivity. It shows no tabs yet.
 */
public class FooterFragment extends Fragment {

    public interface OnTabSelectedListener {
        void onMyGroupsSelected();

        void onMyMediaSelected();

        void onCameraSelected();
    }

    public void setListener(OnTabSelectedListener listener) {
    }

    public void setSelection(Context context, boolean myGroups, boolean myMedia) {
    }
}
