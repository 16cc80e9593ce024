package com.torvotia.app.main;

import android.os.Looper;

import com.torvotia.api.requests.LoginResult;
import com.torvotia.server.ReplacementServer;
import com.torvotia.settings.ApplicationSettings;
import com.torvotia.settings.UserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CamraApplicationTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private ReplacementServer mServer;
    private CamraApplication mApp;
    private ReplacementServer.User mUser;

    @Before
    public void setUp() throws Exception {
        mApp = (CamraApplication) RuntimeEnvironment.getApplication();
        // The start with no account stored fails without asking any server.
        assertEquals(LoginResult.NOT_REGISTERED, awaitLogin());
        mServer = new ReplacementServer(mFolder.getRoot());
        mServer.start(0);
        mUser = mServer.addUser("+15550001", "secret");
        ApplicationSettings.getInstance(mApp).setFunctionsUrl(mServer.functionsUrl());
        UserSettings.getInstance().setSetting(mApp, "phoneNumber", "+15550001");
        UserSettings.getInstance().setSetting(mApp, "userPass", "secret");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private LoginResult awaitLogin() throws InterruptedException {
        final LoginResult[] result = new LoginResult[1];
        mApp.setListener(new CamraApplication.CamraApplicationListener() {
            @Override
            public void onLoadCompleted(LoginResult loginResult) {
                result[0] = loginResult;
            }
        });
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        mApp.setListener(null);
        return result[0];
    }

    private LoginResult start() throws InterruptedException {
        mApp.onCreate();
        return awaitLogin();
    }

    @Test
    public void loginStoresTheUserAndSettings() throws Exception {
        mUser.level = 4;
        mUser.orange = true;
        assertEquals(LoginResult.OK, start());
        ApplicationSettings settings = ApplicationSettings.getInstance(mApp);
        assertEquals(4, settings.getCurrentUser().getUserLevel());
        assertEquals(true, settings.getCurrentUser().isOrange());
        assertEquals(mServer.url(), settings.getBaseDomain());
        // The device is now the account's; the same device logs in again.
        assertEquals(UserSettings.getInstance().getSetting(mApp, "uuid"), mUser.uuid);
        assertEquals(LoginResult.OK, start());
    }

    @Test
    public void eachRefusalReachesTheListener() throws Exception {
        mUser.uuid = "another-device";
        assertEquals(LoginResult.SIM_CHANGED, start());
        mUser.disabled = true;
        assertEquals(LoginResult.DISABLED_SERVICE, start());
        mUser.blocked = true;
        assertEquals(LoginResult.BLOCKED, start());
        UserSettings.getInstance().setSetting(mApp, "userPass", "wrong");
        assertEquals(LoginResult.WRONG_PASSWORD, start());
        UserSettings.getInstance().setSetting(mApp, "phoneNumber", "+15559999");
        assertEquals(LoginResult.NOT_REGISTERED, start());
        assertNull(ApplicationSettings.getInstance(mApp).getCurrentUser());
        mServer.stop();
        assertEquals(LoginResult.NO_CONNECTION, start());
        mServer.start(0);
    }
}
