/*
 * Robolectric tests of what GcmIntentService makes of pushes, on screen and as notifications, and
 * of the camera screen sending the push token once. start() plays the system's part in the bind:
 * it builds the service, gives its binder to bindService, sets up MainActivity and passes the
 * activity's service intent to onBind, keeping it in mBind. push() delivers a push as a broadcast
 * and runs the resulting start on that same mService, so start() must come before any push().
 */
package com.torvotia.push_notifications;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torvotia.LoggedIn;
import com.torvotia.R;
import com.torvotia.api.Const;
import com.torvotia.api.models.Group;
import com.torvotia.api.models.Media;
import com.torvotia.app.camera.CameraActivity;
import com.torvotia.app.groups.fragments.GroupFragment;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.MediaDB;
import com.torvotia.server.ReplacementServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public LoggedIn mLoggedIn = new LoggedIn();

    private GcmIntentService mService;
    private Intent mBind;

    @Test
    public void theCameraStartSendsTheTokenOnce() throws Exception {
        // The token the camera should send; the GoogleCloudMessaging here keeps its install id in
        // shared preferences, so register() gives the same string on each call.
        String token = GoogleCloudMessaging.getInstance(mLoggedIn.app).register();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).create().get();
        LoggedIn.waitFor(() -> token.equals(mLoggedIn.user.token));
        mLoggedIn.user.token = null;
        GcmHelper.getInstance().activateGcm(camera);
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in queue order, so when this task has run, any
        // task activateGcm queued there before it has finished too.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        assertNull(mLoggedIn.user.token);
    }

    // Plays the system's part: MainActivity's bind reaches the service's onBind.
    private ActivityController<MainActivity> start(Intent intent) throws Exception {
        mService = Robolectric.buildService(GcmIntentService.class).create().get();
        // Robolectric returns this binder to MainActivity's bindService for the service's
        // component, but it does not call onBind itself.
        shadowOf(mLoggedIn.app).setComponentNameAndServiceForBindService(
                new ComponentName(mLoggedIn.app, GcmIntentService.class), mService.onBind(new Intent()));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Skips to the start that MainActivity queued for GcmIntentService; that intent is the one
        // passed to onBind here and to onUnbind later.
        mBind = nextStart();
        mService.onBind(mBind);
        return controller;
    }

    /**
     * Drains Robolectric's queue of started services up to the first one aimed at GcmIntentService
     * and discards the others; if none is queued, getNextStartedService gives null and
     * getComponent throws a NullPointerException.
     */
    private Intent nextStart() {
        Intent intent;
        do {
            intent = shadowOf(mLoggedIn.app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(GcmIntentService.class.getName()));
        return intent;
    }

    // A push as the device delivers it: a broadcast that the manifest's receiver hands to the service.
    private void push(int type, int groupId, String videoId) throws Exception {
        mLoggedIn.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.torvotia")
                .putExtra("type", String.valueOf(type)).putExtra("groupID", String.valueOf(groupId))
                .putExtra("videoID", videoId).putExtra("text", "push " + type));
        // The receiver's start is only queued, so the test waits for it and then runs it on the
        // bound instance with start id 1.
        LoggedIn.waitFor(() -> shadowOf(mLoggedIn.app).peekNextStartedService() != null);
        mService.onStartCommand(nextStart(), 0, 1);
        LoggedIn.waitFor(() -> true);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) mLoggedIn.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Intent tap(int index) {
        return shadowOf(notifications().getAllNotifications().get(index).contentIntent).getSavedIntent();
    }

    /**
     * Registers a video on the replacement server with a numeric ID from id.hashCode() and the
     * logged-in phone as creator, and optionally adds it to a group; returning the id lets it sit
     * inside a call, as in push(0, trip.id, video("v2", trip)).
     */
    private String video(String id, ReplacementServer.Group group) throws Exception {
        mLoggedIn.server.media.put(id, new JSONObject().put(Const.myVideos.ID, id.hashCode()).put(Const.myVideos.MEDIA_ID, id)
                .put(Const.myVideos.CREATOR_PHONE, LoggedIn.PHONE).put(Const.myVideos.BASE_DOMAIN, mLoggedIn.server.url()));
        if (group != null)
            group.media.add(id);
        return id;
    }

    private int rows(int groupId) throws Exception {
        DatabaseHelper db = DatabaseHelper.create(mLoggedIn.app);
        int count = db.getGroupMedia(groupId).size();
        db.onDestroy();
        return count;
    }

    @Test
    public void pushesReachTheShownGroup() throws Exception {
        ReplacementServer.Group trip = mLoggedIn.server.addGroup("Trip", mLoggedIn.user);
        int other = trip.id + 1;
        video("v1", trip);
        DatabaseHelper db = DatabaseHelper.create(mLoggedIn.app);
        // A local row for v9 under the other group, so that rows(other) can show what the type 8
        // push does to it.
        db.createMedia(new MediaDB(new Media(new JSONObject().put(Const.myVideos.MEDIA_ID, "v9")), other, false));
        db.onDestroy();
        MainActivity activity = start(new Intent(mLoggedIn.app, MainActivity.class)
                .putExtra(MainActivity.EXTRA_MODE, MainActivity.MODE_GROUP_VIDEOS)
                .putExtra(MainActivity.EXTRA_GROUP, new Group(new JSONObject().put(Const.GroupParams.GROUP_ID, trip.id))))
                .get();
        GridView grid = (GridView) activity.findViewById(R.id.group_grid);
        TextView title = (TextView) activity.findViewById(R.id.group_title);
        LoggedIn.waitFor(() -> grid.getCount() == 1);

        push(0, trip.id, video("v2", trip));
        LoggedIn.waitFor(() -> grid.getCount() == 2);
        trip.title = "Holiday";
        push(1, trip.id, null);
        LoggedIn.waitFor(() -> "Holiday".equals(title.getText().toString()));
        // With v1 gone from the server's group, the type 7 push for v1 leaves one local row and
        // one grid cell.
        trip.media.remove("v1");
        push(7, trip.id, "v1");
        assertEquals(1, rows(trip.id));
        assertEquals(1, grid.getCount());
        // The type 8 push for the other group leaves none of its local rows, so the row for v9 is
        // gone.
        push(8, other, null);
        assertEquals(0, rows(other));

        // Only the new video came back unhandled; its tap opens the group on that video.
        assertEquals(1, notifications().size());
        assertEquals(MainActivity.MODE_GROUP_VIDEOS, tap(0).getStringExtra(MainActivity.EXTRA_MODE));
        assertEquals("v2", tap(0).getStringExtra(MainActivity.EXTRA_VIDEO_ID));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap(0)).setup().get();
        assertEquals(trip.id, ((GroupFragment) opened.getSupportFragmentManager().findFragmentById(R.id.container)).getGroupId());
    }

    @Test
    public void myMediaRefreshesAndTheBackgroundGetsNotices() throws Exception {
        ActivityController<MainActivity> controller = start(new Intent(mLoggedIn.app, MainActivity.class));
        GridView grid = (GridView) controller.get().findViewById(R.id.my_media_grid);
        LoggedIn.waitFor(() -> grid.getAdapter() != null);
        int shown = grid.getCount();
        // A type 2 push for a video in no group adds one cell to My Media and posts a notification
        // that opens MainActivity with no mode.
        push(2, 0, video("p1", null));
        LoggedIn.waitFor(() -> grid.getCount() == shown + 1);
        assertNull(tap(0).getStringExtra(MainActivity.EXTRA_MODE));

        controller.pause();
        mService.onUnbind(mBind);
        // In the background, types 7 and 8 still post nothing, while types 3 and 0 each post one
        // notification.
        push(7, 1, "p1");
        push(8, 1, null);
        assertEquals(1, notifications().size());
        push(3, 1, null);
        push(0, 1, "p1");
        assertEquals(3, notifications().size());
        // The type 3 notification opens the group list, and the type 0 one opens the videos of
        // group 1.
        assertEquals(MainActivity.MODE_MY_GROUPS, tap(1).getStringExtra(MainActivity.EXTRA_MODE));
        assertEquals(MainActivity.MODE_GROUP_VIDEOS, tap(2).getStringExtra(MainActivity.EXTRA_MODE));
        assertEquals(1, ((Group) tap(2).getSerializableExtra(MainActivity.EXTRA_GROUP)).getId());
    }
}
