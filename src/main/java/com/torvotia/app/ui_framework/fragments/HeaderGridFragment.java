package com.torvotia.app.ui_framework.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torvotia.app.main.activities.MainActivity;

/**
 * The action bar of the My Media screens. It shows nothing yet.
 */
public class HeaderGridFragment extends Fragment {

    public interface ActionBarListener {
        void onSettingsClicked();

        void onInternetModeActivated();
    }

    public static HeaderGridFragment createActionBar(String title, boolean showSettings, MainActivity.OnDateViewClicked dateViewClicked, ActionBarListener listener) {
        return new HeaderGridFragment();
    }

    public void setUploadBtnEnabled(boolean enabled, View.OnClickListener listener) {
    }

    public void setSpinnerDates(boolean enabled, Context context) {
    }
}
