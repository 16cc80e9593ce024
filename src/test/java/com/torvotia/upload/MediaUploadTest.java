/*
 * Robolectric tests that pictures reach the replacement server through MediaUploadService: two
 * chosen in My Media, one left pending while offline, and one whose uploads fail until its retries
 * run out. Pending work lives in the local database as FileRecords, which pending() adds and
 * stored() reads back. runStartedService() takes Android's part by running the queued start of the
 * upload service until it stops itself. assertOnServer() and listed() check the outcome on the
 * server and in My Media.
 */
package com.torvotia.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.forgottensystems.multiimagechooserV2.File;
import com.torvotia.LoggedIn;
import com.torvotia.R;
import com.torvotia.api.Const;
import com.torvotia.api.models.Media;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.media.MyMediaContentList;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.FileRecord;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {

    @Rule
    public LoggedIn mLoggedIn = new LoggedIn();

    /**
     * Writes a JPEG of the given size at quality 90 into a new file; 400x300 and 300x400 give a
     * landscape and a portrait picture.
     */
    private String picture(int width, int height) throws Exception {
        String path = mLoggedIn.newFile().getPath();
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return path;
    }

    private void pending() throws Exception {
        // A picture with a 20x15 companion of the same 4:3 shape, recorded as not yet uploaded, so
        // stored(false) finds it.
        DatabaseHelper.create(mLoggedIn.app).createFile(new FileRecord(picture(80, 60), picture(20, 15), true, true, 0));
    }

    private FileRecord stored(boolean uploaded) throws Exception {
        Iterator<FileRecord> files = DatabaseHelper.create(mLoggedIn.app).getFiles(uploaded);
        // Null when no record has that state, which the tests read as nothing left pending or
        // nothing uploaded yet.
        return files.hasNext() ? files.next() : null;
    }

    /** Runs the upload service startService asked for, as Android would, until it stops itself. */
    private void runStartedService() throws Exception {
        Intent intent;
        do {
            intent = shadowOf(mLoggedIn.app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(MediaUploadService.class.getName()));
        final ServiceController<MediaUploadService> service = Robolectric.buildService(MediaUploadService.class, intent).create().startCommand(0, 1);
        // Waiting for stopSelf means the run has finished, whether it uploaded or gave up, before
        // the test checks the records.
        LoggedIn.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    private void connectionChanged(boolean connected) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) mLoggedIn.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        mLoggedIn.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertOnServer(String mediaID) {
        JSONObject item = mLoggedIn.server.media.get(mediaID);
        assertEquals(LoggedIn.PHONE, item.optString(Const.myVideos.CREATOR_PHONE));
        assertEquals(1, item.optInt(Const.myVideos.STATE));
        // For media id abc these are pictures/abc.jpg and pictures/abc-low.jpg under the server's
        // root, and both must be non-empty.
        for (String path : new String[]{"pictures/" + mediaID + ".jpg", "pictures/" + mediaID + "-low.jpg"}) {
            assertTrue(path, new java.io.File(mLoggedIn.getRoot(), path).length() > 0);
        }
    }

    /** The media My Media lists from the server. */
    private ArrayList<String> listed() {
        ArrayList<String> listed = new ArrayList<String>();
        for (Media media : MyMediaContentList.getInstance().mMediaList) {
            // Local entries and ones the server does not know are left out, so only uploaded media
            // count.
            if (!media.isLocal() && mLoggedIn.server.media.containsKey(media.getMediaID())) {
                listed.add(media.getMediaID());
            }
        }
        return listed;
    }

    @Test
    public void twoPicturesChosenInMyMediaReachTheServerAndTheList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<File> chosen = new ArrayList<File>();
        chosen.add(new File(picture(400, 300)));
        chosen.add(new File(picture(300, 400)));
        // Hands the fragment the result that the image chooser returns, a list of files under
        // MULTIPLEFILENAMES.
        activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("MULTIPLEFILENAMES", chosen));
        // Done once no record is left pending and both uploads are listed.
        LoggedIn.waitFor(() -> stored(false) == null && listed().size() == 2);
        assertEquals(2, mLoggedIn.server.media.size());
        for (String mediaID : listed()) {
            assertOnServer(mediaID);
        }
    }

    @Test
    public void fileLeftPendingOfflineIsUploadedWhenTheConnectionReturns() throws Exception {
        connectionChanged(false);
        pending();
        // The login starts the service; offline, it leaves the file as it is.
        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedService();
        // Offline, the run does not count a failed try.
        assertEquals(0, stored(false).getRetry());
        assertTrue(mLoggedIn.server.media.isEmpty());

        // With the connection back, the next start of the service uploads the file and marks it
        // uploaded.
        connectionChanged(true);
        runStartedService();
        final String mediaID = stored(true).getMediaId();
        assertOnServer(mediaID);
        // The picture's broadcast refreshes My Media.
        LoggedIn.waitFor(() -> listed().contains(mediaID));
    }

    @Test
    public void failedUploadIsRetriedAndCounted() throws Exception {
        int port = mLoggedIn.server.getPort();
        // With the server stopped, each upload fails; its port is kept so that the restart serves
        // the same url.
        mLoggedIn.server.stop();
        pending();
        mLoggedIn.app.startService(new Intent(mLoggedIn.app, MediaUploadService.class));
        runStartedService();
        // A single run spends all MAX_RETRY tries.
        assertEquals(MediaUploadService.MAX_RETRY, stored(false).getRetry());

        // Used up, the file waits for the next start of the app.
        mLoggedIn.server.start(port);
        mLoggedIn.app.startService(new Intent(mLoggedIn.app, MediaUploadService.class));
        runStartedService();
        // A plain start leaves the used-up file alone, even with the server back.
        assertTrue(mLoggedIn.server.media.isEmpty());
        // Creating MainActivity starts the service again, and this start uploads the file.
        Robolectric.buildActivity(MainActivity.class).create();
        runStartedService();
        assertOnServer(stored(true).getMediaId());
    }
}
