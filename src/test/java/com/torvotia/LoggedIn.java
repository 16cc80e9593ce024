package com.torvotia;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.torvotia.api.requests.LoginResult;
import com.torvotia.app.groups.Helpers.GroupMediaContentList;
import com.torvotia.app.groups.Helpers.MyGroupsContentList;
import com.torvotia.app.media.LocalMediaContentsList;
import com.torvotia.app.media.MyMediaContentList;
import com.torvotia.app.main.CamraApplication;
import com.torvotia.server.ReplacementServer;
import com.torvotia.settings.ApplicationSettings;
import com.torvotia.settings.UserSettings;

import org.junit.rules.TemporaryFolder;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the replacement server in-process with one account, and the app started and logged in
 * to it, as a finished sign-up leaves the app.
 */
public class LoggedIn extends TemporaryFolder {

    public static final String PHONE = "+15550001";
    public static final String PASS = "secret";

    public ReplacementServer server;
    public ReplacementServer.User user;
    public CamraApplication app;

    @Override
    protected void before() throws Throwable {
        super.before();
        // The app's shared lists outlive a test: each test starts as a new install.
        for (Class<?> list : new Class<?>[] {MyMediaContentList.class, GroupMediaContentList.class,
                MyGroupsContentList.class, LocalMediaContentsList.class}) {
            for (Field field : list.getDeclaredFields()) {
                if (field.getType() == list) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // So does the local broadcast manager, with the receivers an earlier test's screens left.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        app = (CamraApplication) org.robolectric.RuntimeEnvironment.getApplication();
        // The start Robolectric made, with no account stored, answers first.
        awaitLogin();
        server = new ReplacementServer(getRoot());
        server.start(0);
        user = server.addUser(PHONE, PASS);
        ApplicationSettings.getInstance(app).setFunctionsUrl(server.functionsUrl());
        UserSettings.getInstance().setSetting(app, "phoneNumber", PHONE);
        UserSettings.getInstance().setSetting(app, "userPass", PASS);
        app.onCreate();
        assertEquals(LoginResult.OK, awaitLogin());
    }

    public LoginResult awaitLogin() throws Exception {
        final LoginResult[] result = new LoginResult[1];
        app.setListener(new CamraApplication.CamraApplicationListener() {
            @Override
            public void onLoadCompleted(LoginResult loginResult) {
                result[0] = loginResult;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        app.setListener(null);
        return result[0];
    }

    @Override
    protected void after() {
        server.stop();
        super.after();
    }

    /**
     * Runs the main looper until the condition holds, while background work (requests) goes on.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 6000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
