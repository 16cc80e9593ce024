/*
 * Runs the camera screen. It wires the capture, mode, flash, camera-switch, Facebook-live and zoom
 * controls to a CameraLogic instance, and CameraLogic reports back through the
 * CameraLogicActionListener methods to update buttons, the timer, the flash icon and the
 * orientation. A fresh preview is built and attached in onResume through init, and torn down in
 * onPause through release, so the camera is held only while the screen is in the foreground. Zoom
 * comes either from a seek bar mapped to a percentage of the camera's maximum zoom, or from pinch
 * gestures that step the zoom by one per event. A handler hides the seek bar after four seconds
 * without input, and a local broadcast receiver updates the offline label and the Facebook switch
 * when connectivity changes.
 */
package com.torvotia.app.camera;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.torvotia.R;
import com.torvotia.api.requests.GetTotalUsageRequest;
import com.torvotia.app.main.CamraApplication;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.ui_framework.OrangeHelper;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.push_notifications.GcmHelper;
import com.torvotia.settings.UserSettings;
import com.torvotia.upload.ConnectionChangeReceiver;
import com.torvotia.utils.ConnectionUtil;
import com.torvotia.utils.FacebookUtil;
import com.torvotia.utils.FontUtil;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;

public class CameraActivity extends FragmentActivity implements
        View.OnClickListener, CameraLogicActionListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "CameraActivity";

    private FrameLayout mCameraContainer;

    private ImageView mCapture;

    private ImageView mSecondCapture;

    private ImageView mToggleFlash;

    private TextView mOfflineText;

    private TextView mTimer;

    private TextView txtFacebook;

    private View mTimerLayout;

    private CameraLogic mCameraLogic;

    private FrameLayout myMediaBtn;

    private Switch mFacebookSwitch;

    private UiLifecycleHelper mUiLifecycleHelper;

    private SeekBar mZoomSeekBar;

    /**
     * Handler and runnable that hide the zoom seek bar; every zoom interaction reschedules the
     * runnable, so the bar stays up until 4000 ms pass with no input.
     */
    private Handler mRemoveZoomHandler;
    private Runnable mRemoveZoomThread;
    private static final int ZOOM_SCROLL_DISAPPEAR_TIME = 4000;
    /**
     * Stays false until 2000 ms after init runs; pinch gestures arriving earlier are claimed by
     * the detector but change no zoom.
     */
    private boolean allowZoom = false;
    private ScaleGestureDetector scaleDetector;
    /**
     * Span of the previous pinch event in pixels, reset to 0 when a gesture begins, so the first
     * onScale of each gesture always sees growth and raises zoom by one step.
     */
    private int previousSpan = 0;

    private FacebookUtil mFacebookUtil;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        getTotalUsage();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        mFacebookUtil = FacebookUtil.getInstance();

        if (UserSettings.counter == 0) {
            // Settings are stored as strings, so the boolean is written through String.valueOf.
            UserSettings.getInstance().setSetting(this, "preferences_hd_quality", String.valueOf(true));
        }

        // The session callback does nothing; the helper still needs every lifecycle call
        // forwarded, which the onResume, onPause, onActivityResult, onSaveInstanceState and
        // onDestroy overrides below do.
        mUiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception)
            {

            }
        });
        mUiLifecycleHelper.onCreate(savedInstanceState);
        GcmHelper.getInstance().activateGcm(this);
        // Must run before onResume, because init and onPause both use mCameraLogic and the views
        // that are looked up here.
        onCreateInit();
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        mRemoveZoomHandler = new Handler();
        // Only hides the seek bar; startZoomSeekerTimer is what schedules it.
        mRemoveZoomThread = new Runnable() {
            @Override
            public void run() {
                mZoomSeekBar.setVisibility(View.INVISIBLE);
            }
        };

        DatabaseHelper.create(this).updateRetryToZero();

        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole activity lifetime, including paused periods.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(ConnectionChangeReceiver.INTERNET_STATUS_CHANGE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUiLifecycleHelper.onResume();

        init();
    }

    @Override
    protected void onPause() {
        // An active recording is stopped before release destroys the CameraLogic, because after
        // destroy the recording can no longer be stopped through it.
        if (mCameraLogic.isRecording()) {
            mCameraLogic.stopVideoForEnterBackground();
        }
        release();

        mUiLifecycleHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mUiLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        mUiLifecycleHelper.onDestroy();
        ((CamraApplication) getApplication()).setListener(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The shooting tooltip is hidden on a click only while the first-time-open preference is
        // unset, but the videos tooltip is hidden on every click.
        if (UserSettings.getInstance().getSetting(this, "preferences_first_time_open") == null){
            toggleShootingTooltip(false);
        }
        toggleVideosTooltip(false);
        switch (v.getId()) {
            case R.id.second_capture:
                mCameraLogic.toggleCaptureMode();
                 // After a mode change the Facebook switch is recomputed, because
                 // setFaceBookButton shows it only in video mode with a network connection.
                 boolean isConnected = ConnectionUtil.isNetworkConnected(this);
                setFaceBookButton(isConnected);
                break;
            case R.id.primary_capture:
                mCameraLogic.capture(myMediaBtn);
                break;
            case R.id.toggle_flash:
                mCameraLogic.toggleFlash();
                break;
            case R.id.my_videos:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.switch_camera:
                mCameraLogic.switchCamera();
                break;

            default:
                break;
        }
    }

    /**
     * The reported usage figures are ignored. THREAD_POOL_EXECUTOR lets the request run alongside
     * other AsyncTasks instead of waiting on the default serial executor.
     */
    private void getTotalUsage() {
        new GetTotalUsageRequest(this,
                new GetTotalUsageRequest.OnCompleteListener() {
                    @Override
                    public void onComplete(int mbUsage, int videoCount, int imageCount) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startZoomSeekerTimer() {
        // Removing the pending runnable first keeps at most one hide queued, so each call restarts
        // the full 4000 ms wait.
        mRemoveZoomHandler.removeCallbacks(mRemoveZoomThread);
        mRemoveZoomHandler.postDelayed(mRemoveZoomThread, ZOOM_SCROLL_DISAPPEAR_TIME);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the zoom; setProgress calls from the pinch listener arrive with
        // fromUser false and are skipped here.
        if (fromUser) {
            startZoomSeekerTimer();
            Camera.Parameters parameters = mCameraLogic.getCamera().getParameters();
            // Multiplying before dividing keeps precision with integer math: a max zoom of 30 at
            // progress 50 gives 1500 / 100 = 15, and progress 3 gives 90 / 100 = 0.
            int newValue = parameters.getMaxZoom() * progress / 100;
            // Smooth zoom is preferred when the camera supports it; otherwise the zoom is set
            // directly through the parameters, and cameras supporting neither ignore the drag.
            if (parameters.isSmoothZoomSupported()) {
                mCameraLogic.getCamera().startSmoothZoom(newValue);
            } else if (parameters.isZoomSupported()) {
                parameters = mCameraLogic.getCamera().getParameters();
                parameters.setZoom(newValue);
                mCameraLogic.getCamera().setParameters(parameters);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        startZoomSeekerTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startZoomSeekerTimer();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //Switch button clicked, which is isChecked will have the changed state
        switch (buttonView.getId()) {
            case R.id.facebook_live:
                // Passes the switch's new checked state so CameraLogic can start or stop the live
                // mode.
                mCameraLogic.onFacebookLive(((Switch) buttonView).isChecked());
                break;
        }
    }

    private void onCreateInit() {
        myMediaBtn = (FrameLayout) findViewById(R.id.my_media_btn_layout);
        mCapture = (ImageView) findViewById(R.id.primary_capture);
        // Capture fires on ACTION_DOWN instead of waiting for release. Returning true consumes
        // every touch event on this view.
        mCapture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                 if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // In picture mode the media button and my_videos are hidden during the shot.
                    // The delayed runnable below restores only my_videos, after 1200 ms, and the
                    // media button stays hidden here.
                    if (mCameraLogic.getCaptureMode() == CameraLogic.MODE_PICTURE &&
                            myMediaBtn != null) {
                        myMediaBtn.setEnabled(false);
                        myMediaBtn.setVisibility(View.GONE);
                        findViewById(R.id.my_videos).setEnabled(false);
                        findViewById(R.id.my_videos).setVisibility(View.GONE);
                    }
                     mCameraLogic.capture(myMediaBtn);
                     final Handler handler = new Handler();
                     handler.postDelayed(new Runnable(){
                         @Override
                         public void run(){
                             findViewById(R.id.my_videos).setEnabled(true);
                             findViewById(R.id.my_videos).setVisibility(View.VISIBLE);
                         }
                     }, 1200);
                }
                return true;
            }
        });

        mSecondCapture = (ImageView) findViewById(R.id.second_capture);
        mToggleFlash = (ImageView) findViewById(R.id.toggle_flash);
        mTimer = (TextView) findViewById(R.id.timerRecordTv);
        mTimerLayout = findViewById(R.id.timer_layout);
        mFacebookSwitch = (Switch) findViewById(R.id.facebook_live);
        mCameraContainer = (FrameLayout) findViewById(R.id.camera_container);
        mOfflineText = (TextView) findViewById(R.id.offlineModeText);
        txtFacebook = (TextView) findViewById(R.id.facebook_text);
        mZoomSeekBar = (SeekBar) findViewById(R.id.zoomSeekBar);
        // The zoom bar starts hidden and appears only once a pinch gesture begins after zoom is
        // allowed.
        mZoomSeekBar.setVisibility(View.INVISIBLE);

        mOfflineText.setVisibility(View.INVISIBLE); // will be set later

        mZoomSeekBar.setOnSeekBarChangeListener(this);
        mCapture.setOnClickListener(this);
        mSecondCapture.setOnClickListener(this);
        mToggleFlash.setOnClickListener(this);
        mFacebookSwitch.setOnClickListener(this);
        mFacebookSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.switch_camera).setOnClickListener(this);
        findViewById(R.id.my_videos).setOnClickListener(this);
        // The digital font is applied to the recording timer text set through setTimerText.
        FontUtil.getInstance().setFont(this, "fonts/DS-DIGIT.TTF", mTimer);

        TextView allVideos = (TextView) findViewById(R.id.my_videos);
        allVideos.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.allMyVideosBG(this), 0, 0);

        // The activity is passed both as context and as the action listener that CameraLogic calls
        // back into.
        mCameraLogic = new CameraLogic(this, this);
        mCameraLogic.onCreateInit(mFacebookUtil);

        // The offline label and Facebook switch start out matching the connectivity at creation
        // time; later changes arrive through mMessageReceiver.
        enableOfflineModeView(!ConnectionUtil.isNetworkConnected(this));
    }

    private void enableOfflineModeView(final boolean shouldEnable) {
        // The views are changed inside runOnUiThread, so this method can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shouldEnable) {
                    mOfflineText.setVisibility(View.VISIBLE);
                    txtFacebook.setVisibility(View.INVISIBLE);
                    mFacebookSwitch.setVisibility(View.INVISIBLE);
                } else {
                    mOfflineText.setVisibility(View.INVISIBLE);
                    setFaceBookButton(true);
                }
            }
        });
    }

    /**
     * The switch and its label are visible only when enableFaceBook is true and the capture mode
     * is MODE_VIDEO; in every other case both are INVISIBLE, which keeps their layout space.
     */
    private void setFaceBookButton(boolean enableFaceBook){
         if (enableFaceBook){
             if (mCameraLogic.getCaptureMode() == CameraLogic.MODE_VIDEO){
                 mFacebookSwitch.setVisibility(View.VISIBLE);
                 txtFacebook.setVisibility(View.VISIBLE);
             }
             else {
                 mFacebookSwitch.setVisibility(View.INVISIBLE);
                 txtFacebook.setVisibility(View.INVISIBLE);
             }
         }
         else {
             mFacebookSwitch.setVisibility(View.INVISIBLE);
             txtFacebook.setVisibility(View.INVISIBLE);
         }
    }

    private void init() {
        // Each resume builds new properties and a new preview. release removes all container views
        // on pause, so the container holds at most one preview.
        CameraProperties cameraProperties = new CameraProperties(this);

        CameraPreview preview = new CameraPreview(this, cameraProperties, new SurfaceCamera.CameraConnectionListener() {
            @Override
            public void onError() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CameraActivity.this);
                alertDialogBuilder.setTitle(getString(R.string.camera_error_dialog_title));

                alertDialogBuilder.setMessage(getString(R.string.camera_error_dialog_message));
                alertDialogBuilder.setPositiveButton(getString(R.string.camera_error_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // Any dismissal, including the OK button, opens MainActivity, so a camera failure
                // always leads away from this screen.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        startActivity(new Intent(CameraActivity.this, MainActivity.class));
                    }
                });
                alertDialog.show();
            }

            @Override
            public void onConnect() {
                // NOOP
            }
        });
        mCameraContainer.addView(preview);
        mCameraLogic.init(preview);

        // The detector is recreated on every resume with the shared listener below.
        scaleDetector = new ScaleGestureDetector(this, listener);

        Handler h = new Handler();
        // The 2000 ms delay keeps pinches from zooming while the new preview is still starting.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                allowZoom = true;
            }
        }, 2000);
    }

    ScaleGestureDetector.SimpleOnScaleGestureListener listener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Before zoom is allowed, the gesture is still claimed by returning true, but onScale
            // will ignore it. False is returned only when there is no camera.
            if (mCameraLogic.getCamera() != null && !allowZoom) {
                return true;
            }

            if (mCameraLogic.getCamera() != null && allowZoom) {
                mZoomSeekBar.setVisibility(View.VISIBLE);
                startZoomSeekerTimer();
                // Resetting the span makes each gesture compare against a fresh baseline instead
                // of the last gesture's final span.
                previousSpan = 0;
                return true;
            }
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mCameraLogic.getCamera() != null && allowZoom) {
                startZoomSeekerTimer();
                int currentSpan = (int) detector.getCurrentSpan();

                Camera.Parameters params = mCameraLogic.getCamera().getParameters();
                if (params != null) {

                    int newZoom = params.getZoom();
                    int maxZoom = params.getMaxZoom();

                    // The zoom moves one step per event no matter how far the fingers moved. For
                    // example, zoom 5 with max 10 and a growing span becomes 6, while zoom 10 with
                    // a growing span becomes 11 and is clamped back to 10.
                    if (currentSpan > previousSpan) {
                        newZoom = newZoom + 1;
                    }
                    else if (currentSpan < previousSpan) {
                        newZoom = newZoom - 1;
                    }

                    if (newZoom > maxZoom) {
                        newZoom = maxZoom;
                    } else if (newZoom < 0) {
                        newZoom = 0;
                    }
                    // The span is stored after the comparison, so the next event is measured
                    // against this one.
                    previousSpan = currentSpan;

                    if (params.isSmoothZoomSupported()) {
                        mCameraLogic.getCamera().startSmoothZoom(newZoom);
                    } else if (params.isZoomSupported()) {
                        params.setZoom(newZoom);
                        mCameraLogic.getCamera().setParameters(params);
                    }

                    // The seek bar is kept in step with the pinch as a percentage: zoom 6 of max
                    // 10 gives 6 / 10 * 100 = 60.
                    float actualPositionRelative = (float)newZoom / (float)maxZoom * 100.0f;
                    mZoomSeekBar.setProgress((int)actualPositionRelative);
                }
            }
            // Returning false tells the detector the event was not handled, so it keeps
            // accumulating its scale factor. The zoom step here depends only on the current span
            // and previousSpan.
            return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch reaching the activity, meaning one not consumed by a child view, is fed to
        // the pinch detector, and the method always reports it as handled.
        super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        return true;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = ConnectionUtil.isNetworkConnected(context);
            //stop recording video if facebook in progress.
            if(!isConnected && mCameraLogic != null && mCameraLogic.isRecordingFaceBook()){
                Toast.makeText(context, context.getString(R.string.facebook_stop_need_connection), Toast.LENGTH_SHORT).show();
                // Ends the live recording through the same capture call the button uses, before
                // the offline view is applied.
                mCameraLogic.capture(myMediaBtn);
            }
            // Runs for both connection loss and recovery, so the offline label and the Facebook
            // switch follow each change.
            enableOfflineModeView(!isConnected);
        }
    };

    private void release() {
        // The logic is destroyed before the preview views are removed, and the next init then adds
        // a fresh preview.
        if (mCameraLogic != null) {
            mCameraLogic.destroy();
        }
        mCameraContainer.removeAllViews();
    }

    @Override
    public void blink() {
        // Flashes an overlay that fades linearly from opaque to transparent over 500 ms, then is
        // set INVISIBLE so it stops covering the preview.
        final View blinker = findViewById(R.id.camera_blicker);
        blinker.setVisibility(View.VISIBLE);
        Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(500);
        a.setInterpolator(new LinearInterpolator());
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blinker.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        blinker.startAnimation(a);
    }

    @Override
    public void setStopPressed(boolean pressed) {
        mCapture.setPressed(pressed);
    }

    @Override
    public void setCaptureMode(boolean isVideoCapture) {
        // The timer shows only in video mode, and the secondary button shows the icon for
        // switching to the other mode.
        mTimerLayout.setVisibility(isVideoCapture ? View.VISIBLE : View.INVISIBLE);
        mCapture.setImageResource(isVideoCapture ? R.drawable.capture_video :
                R.drawable.capture_stills);
        mSecondCapture.setImageResource(isVideoCapture ?
                R.drawable.capture_switch_to_still :
                R.drawable.capture_switch_to_vid);
    }

    @Override
    public void registerToApplicationEvent(CamraApplication.CamraApplicationListener listener) {
        ((CamraApplication) getApplication()).setListener(listener);
    }

    @Override
    public void setShootingMode(boolean started) {
        // While shooting, navigation, mode switching and the Facebook switch are disabled, and the
        // camera-switch and flash buttons are hidden; all are restored when shooting stops.
        findViewById(R.id.my_videos).setEnabled(!started);
        mSecondCapture.setEnabled(!started);
        mFacebookSwitch.setEnabled(!started);
        findViewById(R.id.switch_camera).setVisibility(started ? View.INVISIBLE : View.VISIBLE);
        mToggleFlash.setVisibility(started ? View.INVISIBLE : View.VISIBLE);

        mCapture.setImageResource(started ? R.drawable.capture_stop_bg : R.drawable.capture_bg);
    }

    @Override
    public void toggleShootingTooltip(boolean show) {
        findViewById(R.id.shoot_help_text).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void toggleVideosTooltip(boolean show) {
        if (show){
           // When shown, a dialog also appears. Its message is picked from two strings depending
           // on the stored userPass setting, and the setting is appended in the second case.
           String userPass = UserSettings.getInstance().getSetting(this, "userPass");
            final AlertDialog.Builder warningDialog = new AlertDialog.Builder(this);
            warningDialog.setTitle(getString(R.string.app_name));
            if(userPass.equals("")){
                warningDialog.setMessage(getString(R.string.first_time_capture_without_pass));
            }
            else {
                warningDialog.setMessage(getString(R.string.first_time_capture) + " " + userPass);
            }
            warningDialog.setPositiveButton(getString(R.string.camera_error_dialog_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog firstTimeShootingDialogAlert = warningDialog.create();
            firstTimeShootingDialogAlert.show();
        }
        // The help text follows the show flag whether or not the dialog was shown.
        findViewById(R.id.my_videos_help_text).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    @Override
    public void setTimerText(String time) {
        mTimer.setText(time);
    }

    @Override
    public void setFlashMode(boolean on) {
        mToggleFlash.setImageResource(on ? R.drawable.capture_light_on :
                R.drawable.capture_light_off);
    }

    @Override
    public void resetFacebook(boolean on) {
        mFacebookSwitch.setChecked(on);
    }

    @Override
    public int getRotation() {
        // Returns one of the Surface.ROTATION constants for the current display.
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public int getDefaultRotation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Detects the device's natural orientation from how the current rotation relates to the
        // configuration. For example, a display reporting landscape at ROTATION_0 is naturally
        // landscape, while a display rotated 90 degrees and reporting landscape is naturally
        // portrait. The result is a Configuration.ORIENTATION constant, not a rotation.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void setFacebookButtonEnable(boolean enabled) {
        mFacebookSwitch.setEnabled(enabled);
    }

    @Override
    public boolean getFacebookButtonEnable() {
        // Lets CameraLogic read back the enabled state it set through setFacebookButtonEnable or
        // that setShootingMode changed.
        return mFacebookSwitch.isEnabled();
    }
}
