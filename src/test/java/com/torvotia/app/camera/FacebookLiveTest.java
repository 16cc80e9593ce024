/*
 * Checks the Facebook live switch on CameraActivity. Turning it on asks for a Facebook login: a
 * refusal leaves the switch and the live flag off, and acceptance turns both on and shows a toast.
 * Once the login is given, turning the switch off and on again needs no second prompt. The flag is
 * read by reflection from the activity's camera logic object.
 */
package com.torvotia.app.camera;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.Switch;

import com.torvotia.LoggedIn;
import com.torvotia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookLiveTest {

    @Rule
    public LoggedIn mLoggedIn = new LoggedIn();

    private CameraActivity mActivity;
    private Switch mSwitch;

    /**
     * Turns the live switch on; the Facebook login asks, and the user answers with the button.
     */
    private void switchOnAndAnswer(int button) {
        mSwitch.performClick();
        // The switch is disabled while the login dialog is open and must be enabled again once the
        // answer has been handled.
        assertFalse(mSwitch.isEnabled());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper lets the work posted by the answer run before the switch is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mSwitch.isEnabled());
    }

    private boolean isLive() throws Exception {
        // Reads mFacebookLive inside mCameraLogic; if either field is renamed, this throws
        // NoSuchFieldException.
        return (Boolean) field(field(mActivity, "mCameraLogic"), "mFacebookLive");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass would not be found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void liveSwitchTurnsOnOnlyWithFacebookLogin() throws Exception {
        // A default CameraInfo registers camera 0, so the activity opens a camera instead of
        // showing the camera error dialog.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        mSwitch = (Switch) mActivity.findViewById(R.id.facebook_live);

        switchOnAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(mSwitch.isChecked());
        assertFalse(isLive());

        switchOnAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mSwitch.isChecked());
        assertTrue(isLive());
        assertEquals(mActivity.getString(R.string.toast_facebook_live), ShadowToast.getTextOfLatestToast());

        // A click while live is on turns it off without any dialog.
        mSwitch.performClick();
        assertFalse(isLive());
        // The session stays open: on again without asking.
        ShadowAlertDialog.reset();
        mSwitch.performClick();
        assertTrue(mSwitch.isChecked());
        assertTrue(isLive());
        // The reset cleared the last dialog, so null here means no login prompt was shown this
        // time.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
