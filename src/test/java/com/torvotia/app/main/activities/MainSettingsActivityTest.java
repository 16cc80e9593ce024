/*
 * Follows two settings paths under Robolectric. The first goes from MainActivity's header into
 * MainSettingsActivity and back, where choosing list mode swaps My Media's fragment in the
 * container. The second is the HD switch, whose state CameraProperties reads when asked for the
 * video width.
 */
package com.torvotia.app.main.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Switch;

import com.torvotia.LoggedIn;
import com.torvotia.R;
import com.torvotia.app.camera.CameraProperties;
import com.torvotia.app.media.MyMediaGridFragment;
import com.torvotia.app.media.MyMediaGridListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {

    @Rule
    public LoggedIn mLoggedIn = new LoggedIn();

    private Fragment myMedia(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void listModeChosenInSettingsShowsMyMediaAsList() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(myMedia(main.get()) instanceof MyMediaGridFragment);
        main.get().findViewById(R.id.header_settings).performClick();
        // The intent main started is reused to build the settings screen, and main is paused as it
        // would be when covered.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<MainSettingsActivity> settings = Robolectric.buildActivity(MainSettingsActivity.class, open).setup();
        settings.get().findViewById(R.id.settings_list).performClick();
        settings.get().findViewById(R.id.settings_invite).performClick();
        assertEquals(InviteContactActivity.class.getName(),
                shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
        settings.pause().stop().destroy();
        main.resume();
        // Main is resumed and its looper drained so anything posted on resume has run before the
        // fragment is checked.
        shadowOf(main.get().getMainLooper()).idle();
        assertTrue(myMedia(main.get()) instanceof MyMediaGridListFragment);
    }

    @Test
    public void hdQualityReachesTheCamera() {
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        // Built once and asked again after each toggle, so the width follows the setting at call
        // time, not at construction.
        CameraProperties properties = new CameraProperties(settings);
        Switch hd = (Switch) settings.findViewById(R.id.settings_hd_quality);
        // The first click must turn HD on, so the switch is expected to start off.
        hd.performClick();
        assertEquals(properties.getVideoWidthHD(settings), properties.getVideoWidth(settings));
        hd.performClick();
        assertEquals(768, properties.getVideoWidth(settings));
    }
}
