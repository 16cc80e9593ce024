/*
 * createActionBar stores the title, the settings flag and two callbacks on a new instance. Screens
 * then call setUploadBtnEnabled and setSpinnerDates, and onCreateView applies all of these to the
 * header_grid views. Values set after the view is built do not reach it, because only onCreateView
 * reads them. While resumed it listens on LocalBroadcastManager for
 * ConnectionChangeReceiver.INTERNET_STATUS_CHANGE and calls
 * ActionBarListener.onInternetModeActivated when the device is connected.
 */
package com.torvotia.app.ui_framework.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotia.R;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.upload.ConnectionChangeReceiver;
import com.torvotia.utils.ConnectionUtil;

/**
 * The action bar of the My Media screens: the title, the date view, upload and settings.
 */
public class HeaderGridFragment extends Fragment {

    private String mTitle;
    private boolean mShowSettings;
    private MainActivity.OnDateViewClicked mDateViewClicked;
    private ActionBarListener mListener;
    // The screens set these before the header is shown.
    private boolean mUploadEnabled;
    private View.OnClickListener mUploadListener;
    private boolean mDatesEnabled;

    public interface ActionBarListener {
        void onSettingsClicked();

        void onInternetModeActivated();
    }

    /**
     * The listener and the date callback are later called without null checks, so they must be
     * given whenever the settings or dates buttons can show or a connection broadcast can arrive.
     */
    public static HeaderGridFragment createActionBar(String title, boolean showSettings, MainActivity.OnDateViewClicked dateViewClicked, ActionBarListener listener) {
        HeaderGridFragment fragment = new HeaderGridFragment();
        fragment.mTitle = title;
        fragment.mShowSettings = showSettings;
        fragment.mDateViewClicked = dateViewClicked;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.header_grid, container, false);
        ((TextView) view.findViewById(R.id.header_title)).setText(mTitle);
        View upload = view.findViewById(R.id.header_upload);
        // The upload button is hidden unless enabled; a null listener leaves it with no click
        // action.
        upload.setVisibility(mUploadEnabled ? View.VISIBLE : View.GONE);
        upload.setOnClickListener(mUploadListener);
        View settings = view.findViewById(R.id.header_settings);
        settings.setVisibility(mShowSettings ? View.VISIBLE : View.GONE);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached only when mShowSettings made the button visible.
                mListener.onSettingsClicked();
            }
        });
        View dates = view.findViewById(R.id.header_dates);
        // Hidden unless setSpinnerDates enabled it before the view was built; a tap then asks
        // MainActivity to open the date view.
        dates.setVisibility(mDatesEnabled ? View.VISIBLE : View.GONE);
        dates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateViewClicked.onViewClicked();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so the receiver is active only while the
        // fragment is in the foreground; changes while paused are not heard.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mConnectionReceiver,
                new IntentFilter(ConnectionChangeReceiver.INTERNET_STATUS_CHANGE));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mConnectionReceiver);
    }

    public void setUploadBtnEnabled(boolean enabled, View.OnClickListener listener) {
        mUploadEnabled = enabled;
        mUploadListener = listener;
    }

    /**
     * Only the flag is kept; it takes effect at the next onCreateView.
     */
    public void setSpinnerDates(boolean enabled, Context context) {
        mDatesEnabled = enabled;
    }

    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Back online: the screen fetches what it missed.
            if (ConnectionUtil.isNetworkConnected(context)) {
                // The broadcast only says the status changed, so connectivity is read again here;
                // a broadcast while offline does nothing.
                mListener.onInternetModeActivated();
            }
        }
    };
}
