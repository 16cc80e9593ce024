/*
 * Exercises CameraActivity with the camera and recorder shadows replaced by Device and
 * DeviceRecorder, so a picture yields a real JPEG and a recording leaves a file with a 3 s
 * duration and a frame. Captures are followed into the local database, then through
 * MediaUploadService to the test server of the LoggedIn rule. Further tests cover flash and camera
 * switching, the error dialog when no camera exists, usage fetched at start and the offline banner
 * driven by connectivity broadcasts. Before each test, setUp registers a back camera and a front
 * camera.
 */
package com.torvotia.app.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotia.LoggedIn;
import com.torvotia.R;
import com.torvotia.api.Const;
import com.torvotia.app.media.MyMediaContentList;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.FileRecord;
import com.torvotia.upload.MediaUploadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraActivityTest.Device.class, CameraActivityTest.DeviceRecorder.class})
public class CameraActivityTest {

    @Rule
    public LoggedIn mLoggedIn = new LoggedIn();

    /**
     * The device's camera hands a real JPEG, as a phone does.
     */
    @Implements(Camera.class)
    public static class Device extends ShadowCamera {
        /**
         * Only the JPEG callback is called, with an encoded 800x600 image and a null camera; an
         * encoding failure becomes an unchecked exception so the test fails at the capture.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", out);
                jpeg.onPictureTaken(out.toByteArray(), null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The device's recorder leaves a 3 s video at the path it was given.
     */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // The shadow's own stop runs first; then an empty file is created at the output path,
            // and the retriever shadow learns a 3000 ms duration and a 720x1280 frame for that
            // path, which the length and thumbnail checks later rely on.
            super.stop();
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1, Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        }
    }

    // Set by start or directly by a test; the view helpers below read from it.
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        // Camera 0 faces back at 90 degrees and camera 1 faces front at 270; the switch test
        // expects id 1 to be the front one.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private void start() {
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    private SurfaceCamera camera() {
        // The preview is expected as the first child of the container; after a camera switch a new
        // call returns the newly opened camera.
        ViewGroup container = (ViewGroup) mActivity.findViewById(R.id.camera_container);
        return ((CameraPreview) container.getChildAt(0)).getCamera();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    // Asserts exactly one record from getFiles(false), with both media and thumbnail on disk, then
    // runs the upload service from the intent the app started and waits until the server holds one
    // media item.
    private FileRecord onlyLocalFile() throws Exception {
        Iterator<FileRecord> files = DatabaseHelper.create(mActivity).getFiles(false);
        FileRecord file = files.next();
        assertFalse(files.hasNext());
        assertTrue(new File(file.getPath()).isFile());
        assertTrue(new File(file.getThumbnailPath()).isFile());
        Intent upload = shadowOf(mLoggedIn.app).getNextStartedService();
        assertEquals(MediaUploadService.class.getName(), upload.getComponent().getClassName());
        // the service, started as Android starts it, takes the file to the server
        Robolectric.buildService(MediaUploadService.class, upload).create().startCommand(0, 1);
        // The upload finishes asynchronously, so the test waits for the server's count instead of
        // checking it at once.
        LoggedIn.waitFor(() -> mLoggedIn.server.media.size() == 1);
        return file;
    }

    @Test
    public void aPictureTakenReachesTheServer() throws Exception {
        start();
        // Tapping second_capture before primary_capture gives a picture, as the isPicture check
        // confirms; the video test taps only primary_capture.
        click(R.id.second_capture);
        click(R.id.primary_capture);
        FileRecord file = onlyLocalFile();
        assertTrue(file.isPicture());
        // the first shot tells where the media are kept, with the password
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Passing the message as the assertion text shows it if the check fails.
        assertTrue(message, message.endsWith(LoggedIn.PASS));
    }

    @Test
    public void aVideoRecordedReachesTheServer() throws Exception {
        start();
        // The profile is registered for camera 0 at the quality the app will ask for, so recorder
        // setup finds 1280x720 H.264 settings.
        int quality = new CameraProperties(mActivity).getCameraProfile(mActivity);
        ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(0, quality, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.VideoEncoder.H264, 2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        click(R.id.primary_capture);
        // 30 s before the 120 s limit a toast warns; at the limit the recording stops
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        String timer = ((TextView) mActivity.findViewById(R.id.timerRecordTv)).getText().toString();
        // After 91 s the timer reads 1:31; the pattern accepts 1:30 to 1:39, and the warning toast
        // was due at 90 s (120 - 30).
        assertTrue(timer, timer.matches("1:3\\d"));
        assertEquals(mActivity.getString(R.string.toast_video_too_long), ShadowToast.getTextOfLatestToast());
        // 91 + 35 = 126 s passes the 120 s limit, so the recording has stopped and
        // DeviceRecorder.stop has left its file.
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS);
        FileRecord file = onlyLocalFile();
        assertFalse(file.isPicture());
        // The 3000 ms duration from DeviceRecorder is stored as 3, so length is in whole seconds.
        assertEquals(3, file.getLength());
    }

    @Test
    public void flashAndSwitchChangeTheCamera() {
        start();
        Camera back = camera().getCamera();
        // Both modes are declared supported so the toggle has a mode to switch to and back.
        shadowOf(back.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        click(R.id.toggle_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        click(R.id.toggle_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
        // Switching releases the back camera and opens id 1, which setUp made front-facing, with
        // its preview running.
        click(R.id.switch_camera);
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera().getCamera()).isPreviewing());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, camera().getCameraType());
    }

    @Test
    public void aCameraThatCannotOpenShowsTheErrorDialog() {
        // With no camera info registered the camera cannot open, so the error dialog shows and its
        // positive button leads to MainActivity.
        ShadowCamera.clearCameraInfo();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.camera_error_dialog_message), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartKeepsTheServersUsage() throws Exception {
        // One picture by this user is on the server, and the local count is zeroed so that
        // reaching 1 can only come from the fetch at start.
        mLoggedIn.server.media.put("7", new JSONObject().put(Const.myVideos.MEDIA_ID, "7")
                .put(Const.myVideos.CREATOR_PHONE, LoggedIn.PHONE).put(Const.myVideos.IS_PICTURE, true));
        MyMediaContentList.getInstance().mTotalPictures = 0;
        start();
        LoggedIn.waitFor(() -> MyMediaContentList.getInstance().mTotalPictures == 1);
    }

    @Test
    public void theOfflineBannerFollowsTheConnection() {
        start();
        View banner = mActivity.findViewById(R.id.offlineModeText);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        ConnectivityManager connectivity = mLoggedIn.app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is offline for the banner; putting back the earlier NetworkInfo
        // brings it online again.
        connectionChanged(connectivity, null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        connectionChanged(connectivity, online);
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheConnection() {
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        mActivity = screen.get();
        // Once the activity is destroyed the broadcast must not reach it, so the banner keeps its
        // INVISIBLE state.
        screen.pause().stop().destroy();
        connectionChanged(mLoggedIn.app.getSystemService(ConnectivityManager.class), null);
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.offlineModeText).getVisibility());
    }

    // Sets the active network, broadcasts CONNECTIVITY_ACTION as the system would, and idles the
    // main looper so registered receivers run before the assertions.
    private void connectionChanged(ConnectivityManager connectivity, NetworkInfo network) {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        mLoggedIn.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
