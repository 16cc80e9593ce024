/*
 * Runs the application's login against the test server and checks the result it reports. One test
 * checks that a successful login stores the user's level and flag, stores the server's base domain
 * and ties the device's uuid to the account. The other changes the user's state step by step so
 * each refusal is reported.
 */
package com.torvotia.app.main;

import com.torvotia.LoggedIn;
import com.torvotia.api.requests.LoginResult;
import com.torvotia.server.ReplacementServer;
import com.torvotia.settings.ApplicationSettings;
import com.torvotia.settings.UserSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CamraApplicationTest {

    @Rule
    public LoggedIn mLoggedIn = new LoggedIn();

    private LoginResult start() throws Exception {
        // Calling onCreate again starts a new login, and awaitLogin returns its result.
        mLoggedIn.app.onCreate();
        return mLoggedIn.awaitLogin();
    }

    @Test
    public void loginStoresTheUserAndSettings() throws Exception {
        ReplacementServer.User user = mLoggedIn.user;
        user.level = 4;
        user.orange = true;
        assertEquals(LoginResult.OK, start());
        ApplicationSettings settings = ApplicationSettings.getInstance(mLoggedIn.app);
        assertEquals(4, settings.getCurrentUser().getUserLevel());
        assertEquals(true, settings.getCurrentUser().isOrange());
        assertEquals(mLoggedIn.server.url(), settings.getBaseDomain());
        // The device is now the account's
        assertEquals(UserSettings.getInstance().getSetting(mLoggedIn.app, "uuid"), user.uuid);
    }

    @Test
    public void eachRefusalReachesTheListener() throws Exception {
        ReplacementServer.User user = mLoggedIn.user;
        // A uuid on the server other than the device's gives SIM_CHANGED.
        user.uuid = "another-device";
        assertEquals(LoginResult.SIM_CHANGED, start());
        // Each step keeps the earlier changes, so the results show precedence: disabled over a
        // changed device, blocked over disabled, wrong password over blocked, an unknown phone
        // over all.
        user.disabled = true;
        assertEquals(LoginResult.DISABLED_SERVICE, start());
        user.blocked = true;
        assertEquals(LoginResult.BLOCKED, start());
        UserSettings.getInstance().setSetting(mLoggedIn.app, "userPass", "wrong");
        assertEquals(LoginResult.WRONG_PASSWORD, start());
        UserSettings.getInstance().setSetting(mLoggedIn.app, "phoneNumber", "+15559999");
        assertEquals(LoginResult.NOT_REGISTERED, start());
        // With the server stopped the login reports NO_CONNECTION; it is then started again on
        // port 0.
        mLoggedIn.server.stop();
        assertEquals(LoginResult.NO_CONNECTION, start());
        mLoggedIn.server.start(0);
    }
}
