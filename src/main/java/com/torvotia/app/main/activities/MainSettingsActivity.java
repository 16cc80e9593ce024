/*
 * Loads the stored view mode and HD flag into the screen's radio group and switch, then writes
 * each change back the moment it happens. The view mode goes into the UserSettingsDB row through
 * DatabaseHelper, and the HD flag goes into UserSettings as the text "true" or "false". The
 * DatabaseHelper opened in onCreate is kept for the whole life of the activity and closed in
 * onDestroy. The invite row opens InviteContactActivity.
 */
package com.torvotia.app.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.torvotia.R;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.UserSettingsDB;
import com.torvotia.settings.UserSettings;
import com.torvotia.utils.Helper;

/**
 * The user's choices: grid or list for My Media and groups, HD quality, and inviting contacts.
 */
public class MainSettingsActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private DatabaseHelper mDatabaseHelper;
    private UserSettingsDB mUserSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        mDatabaseHelper = DatabaseHelper.create(this);
        // mUserSettings is the one object the radio handler changes and hands back to the helper,
        // so it must be loaded before the listener is set below.
        mUserSettings = mDatabaseHelper.getUserSettings();

        RadioGroup viewMode = (RadioGroup) findViewById(R.id.settings_view_mode);
        // The saved mode is checked before the listener is attached, so showing the stored state
        // does not trigger a write back of the same value.
        viewMode.check(mUserSettings.isGridView() ? R.id.settings_grid : R.id.settings_list);
        viewMode.setOnCheckedChangeListener(this);

        CompoundButton hdQuality = (CompoundButton) findViewById(R.id.settings_hd_quality);
        // Boolean.valueOf gives false for null or any text but "true" (in any case), so an unset
        // preference shows the switch off.
        hdQuality.setChecked(Boolean.valueOf(UserSettings.getInstance().getSetting(this, "preferences_hd_quality")));
        hdQuality.setOnCheckedChangeListener(this);

        findViewById(R.id.settings_invite).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mUserSettings.setGridView(checkedId == R.id.settings_grid);
        mDatabaseHelper.createUserSettings(mUserSettings);
        // MainActivity rebuilds My Media in the new mode when it comes back
        Helper.getInstance().isGridViewStateChanged = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // CameraProperties reads it each time a recording asks for its size
        UserSettings.getInstance().setSetting(this, "preferences_hd_quality", String.valueOf(isChecked));
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, InviteContactActivity.class));
    }

    @Override
    protected void onDestroy() {
        // The helper is closed before super.onDestroy; nothing on this screen uses it afterwards.
        mDatabaseHelper.onDestroy();
        super.onDestroy();
    }
}
