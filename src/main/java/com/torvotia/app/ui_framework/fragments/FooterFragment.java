/*
 * Inflates the three tabs and routes each tap to OnTabSelectedListener: My Groups, My Media, or
 * the camera for the remaining view. The selected look of the two content tabs lives in two flags,
 * so setSelection works before or after the view exists. The flags are always stored, pushed to
 * the views once they exist, and pushed again by onCreateView. setListener must be called before
 * any tab can be tapped, since onClick calls the listener without a check.
 */
package com.torvotia.app.ui_framework.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotia.R;

/**
 * The tab bar of MainActivity: My Groups, My Media and the camera.
 */
public class FooterFragment extends Fragment implements View.OnClickListener {

    private OnTabSelectedListener mListener;
    private View mMyGroups;
    private View mMyMedia;
    // MainActivity selects a tab before the tabs are made; they show it once they are.
    private boolean mMyGroupsSelected;
    private boolean mMyMediaSelected;

    public interface OnTabSelectedListener {
        void onMyGroupsSelected();

        void onMyMediaSelected();

        void onCameraSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.footer_tabs, container, false);
        mMyGroups = view.findViewById(R.id.footer_my_groups);
        mMyMedia = view.findViewById(R.id.footer_my_media);
        mMyGroups.setOnClickListener(this);
        mMyMedia.setOnClickListener(this);
        view.findViewById(R.id.footer_camera).setOnClickListener(this);
        // Applies a selection made before the view existed.
        showSelection();
        return view;
    }

    public void setListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public void setSelection(Context context, boolean myGroups, boolean myMedia) {
        mMyGroupsSelected = myGroups;
        mMyMediaSelected = myMedia;
        // The views are null until onCreateView. Example: setSelection(context, false, true)
        // before then only stores the flags, and onCreateView later marks My Media selected.
        if (mMyGroups != null) {
            showSelection();
        }
    }

    private void showSelection() {
        mMyGroups.setSelected(mMyGroupsSelected);
        mMyMedia.setSelected(mMyMediaSelected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_my_groups:
                mListener.onMyGroupsSelected();
                break;
            case R.id.footer_my_media:
                mListener.onMyMediaSelected();
                break;
            // The camera tab is the only other view given this listener.
            default:
                mListener.onCameraSelected();
                break;
        }
    }
}
