/*
 * Drives MainActivity's My Media screen against the LoggedIn rule's server and the local database.
 * setUp puts four of the user's media on the server, two videos and two pictures dated over three
 * days, plus one entry from another phone. start() opens the screen and waits for both loads.
 * Tests then click grid or list rows, dialogs and header views, and check the adapter, the
 * database, the server's map and files under the rule's root. Video tests script Robolectric's
 * ShadowMediaPlayer and watch the players it creates.
 */
package com.torvotia.app.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvotia.LoggedIn;
import com.torvotia.R;
import com.torvotia.api.Const;
import com.torvotia.api.models.Media;
import com.torvotia.app.buy_storage.BuyStorageActivity;
import com.torvotia.app.camera.CameraActivity;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.main.activities.MainSettingsActivity;
import com.torvotia.app.media.full_screen.VideoFullScreenDialog;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.FileRecord;
import com.torvotia.database.UserSettingsDB;
import com.torvotia.settings.ApplicationSettings;
import com.torvotia.upload.ConnectionChangeReceiver;
import com.forgottensystems.multiimagechooserV2.MultiImageChooserActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMediaTest {

    @Rule
    public LoggedIn mLoggedIn = new LoggedIn();

    // Noon, so that the days stay apart in any time zone
    private static final long NOON = 1715342400000L;
    /**
     * Milliseconds in 24 hours (24 × 60 × 60 × 1000).
     */
    private static final long DAY = 86400000L;

    /**
     * The shared list lives as long as the process: each test starts, and leaves, as a new install.
     */
    @Before
    public void setUp() throws Exception {
        // Newest first: m4 (video) and m3 (picture) today, m2 (picture) yesterday, m1 (video) before
        addMedia(1, false, NOON - 2 * DAY);
        addMedia(2, true, NOON - DAY);
        addMedia(3, true, NOON);
        addMedia(4, false, NOON + 60000);
        // Only m1 to m4 are counted by start(4), so this entry must stay off My Media.
        mLoggedIn.server.media.put("other", new JSONObject().put(Const.myVideos.ID, 5)
                .put(Const.myVideos.MEDIA_ID, "other").put(Const.myVideos.CREATOR_PHONE, "+15550002"));
    }

    private void addMedia(int id, boolean picture, long date) throws Exception {
        // BASE_DOMAIN is the server's address, and the tests expect the app's media URLs, such as
        // videos/m4.mp4, to start with it.
        mLoggedIn.server.media.put("m" + id, new JSONObject().put(Const.myVideos.ID, id).put(Const.myVideos.MEDIA_ID, "m" + id)
                .put(Const.myVideos.IS_PICTURE, picture).put(Const.myVideos.CREATOR_PHONE, LoggedIn.PHONE)
                .put(Const.myVideos.DATE_CREATED, date).put(Const.myVideos.TITLE, "title " + id)
                .put(Const.myVideos.BASE_DOMAIN, mLoggedIn.server.url()));
    }

    private File serverFile(String path, int size) throws Exception {
        // Writes a zero-filled file of size bytes under the rule's root; tests treat these paths
        // as the server's files, checking that a shared picture arrives with the same length or
        // that a deleted video is gone.
        File file = new File(mLoggedIn.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * MainActivity as the app opens it, once the screen has shown its media and header.
     */
    private MainActivity start(int count) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = grid(activity);
        // Ready means the expected number of items and no loading dialog on screen.
        LoggedIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count
                && !ShadowDialog.getLatestDialog().isShowing());
        // It asks again 4 s after it is built and shows the totals then, with a new adapter
        ListAdapter first = grid.getAdapter();
        // Advancing the main looper's clock by 4 s runs the delayed request without real waiting,
        // and the adapter held above lets the next wait spot its replacement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        LoggedIn.waitFor(() -> grid.getAdapter() != first);
        return activity;
    }

    private GridView grid(MainActivity activity) {
        return (GridView) activity.findViewById(R.id.my_media_grid);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The edit dialog of the grid item at this position.
     */
    private Dialog itemMenu(MainActivity activity, int position) {
        // right_panel on a row opens its edit dialog, which becomes the latest dialog.
        grid(activity).getChildAt(position).findViewById(R.id.right_panel).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void backOnline(MainActivity activity) throws Exception {
        ListAdapter before = grid(activity).getAdapter();
        // The connectivity broadcast makes the screen reload, and a new adapter marks the end of
        // that reload.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ConnectionChangeReceiver.INTERNET_STATUS_CHANGE));
        LoggedIn.waitFor(() -> grid(activity).getAdapter() != before);
    }

    /**
     * Reduces media to their IDs so order can be compared as a plain list.
     */
    private List<String> ids(List<Media> media) {
        List<String> ids = new ArrayList<String>();
        for (Media item : media) {
            ids.add(item.getMediaID());
        }
        return ids;
    }

    @Test
    public void gridShowsTheUsersMediaNewestFirstWithTotalsAndTabs() throws Exception {
        MainActivity activity = start(4);
        MyMediaGridFragment fragment = (MyMediaGridFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // m4 and m3 share today's date, with m4 a minute later, so newest first puts m4 before m3.
        assertEquals(Arrays.asList("m4", "m3", "m2", "m1"), ids(fragment.mMediaList));
        assertEquals(4, DatabaseHelper.create(activity).getMedia(false).size());
        // Totals follow IS_PICTURE: m1 and m4 are videos, m2 and m3 pictures.
        assertEquals("2 videos", text(activity.findViewById(R.id.videosTv)));
        assertEquals("2 pictures", text(activity.findViewById(R.id.picturesTv)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.instruction_group).getVisibility());
        assertTrue(activity.findViewById(R.id.footer_my_media).isSelected());
        assertFalse(activity.findViewById(R.id.footer_my_groups).isSelected());
        activity.findViewById(R.id.footer_camera).performClick();
        // getNextStartedActivity takes each intent off the queue, so every check sees only the one
        // the previous click started.
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.header_settings).performClick();
        assertEquals(MainSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.header_upload).performClick();
        assertEquals(MultiImageChooserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listModeShowsTitlesAndRenamesOnScreenInTheDatabaseAndOnTheServer() throws Exception {
        UserSettingsDB settings = DatabaseHelper.create(mLoggedIn.app).getUserSettings();
        // Stored before the screen opens, so MainActivity puts the list fragment in the container.
        settings.setGridView(false);
        DatabaseHelper.create(mLoggedIn.app).createUserSettings(settings);
        MainActivity activity = start(4);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyMediaGridListFragment);
        View row = grid(activity).getChildAt(0);
        assertEquals("title 4", text(row.findViewById(R.id.descriptionTv)));
        // left_panel opens the row menu here; its edit-title entry opens a second dialog with the
        // text field.
        row.findViewById(R.id.left_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_title).performClick();
        Dialog titleDialog = ShadowDialog.getLatestDialog();
        ((EditText) titleDialog.findViewById(R.id.dialog_edit_title_text)).setText("Beach");
        titleDialog.findViewById(R.id.dialog_edit_title_save).performClick();
        // The same row view shows the new title right after save, without a reload.
        assertEquals("Beach", text(row.findViewById(R.id.descriptionTv)));
        // getMedia(false) is newest first, so index 0 is m4.
        assertEquals("Beach", DatabaseHelper.create(activity).getMedia(false).get(0).getTitle());
        // The server is updated off the main thread, so the test waits for it.
        LoggedIn.waitFor(() -> "Beach".equals(mLoggedIn.server.media.get("m4").optString(Const.myVideos.TITLE)));
    }

    @Test
    public void deleteAsksThenRemovesFromScreenDatabaseAndServer() throws Exception {
        File video = serverFile("videos/m4.mp4", 10);
        MainActivity activity = start(4);
        // The delete entry asks first; the positive button confirms.
        itemMenu(activity, 0).findViewById(R.id.dialog_edit_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the main looper before counting lets any work the confirmation posted finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid(activity).getAdapter().getCount());
        assertEquals(3, DatabaseHelper.create(activity).getMedia(false).size());
        // Server entry and file are removed asynchronously, after the screen and database have
        // already dropped m4.
        LoggedIn.waitFor(() -> !mLoggedIn.server.media.containsKey("m4") && !video.exists());
        // A later refresh does not bring it back
        backOnline(activity);
        assertEquals(3, grid(activity).getAdapter().getCount());
    }

    @Test
    public void shareSendsAVideoAsItsLinkAndAPictureAsItsFile() throws Exception {
        // Only the -low picture is written, and the received file's 7 bytes show that it is the
        // one shared.
        serverFile("pictures/m3-low.jpg", 7);
        MainActivity activity = start(4);
        itemMenu(activity, 0).findViewById(R.id.dialog_edit_share).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, video.getAction());
        // A video is shared as text: a fixed phrase and the server's social link with its media
        // ID.
        assertEquals("Watch my video: " + mLoggedIn.server.url() + "social/fb.php?vid=m4", video.getStringExtra(Intent.EXTRA_TEXT));
        itemMenu(activity, 1).findViewById(R.id.dialog_edit_share).performClick();
        // The picture downloads off the main thread: the chooser comes after the tap returned
        assertNull(shadowOf(activity).getNextStartedActivity());
        // peek leaves the intent queued for the get below.
        LoggedIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The chooser wraps the send intent in EXTRA_INTENT, whose EXTRA_STREAM names a local
        // file.
        Intent picture = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(7, new File(((Uri) picture.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length());
    }

    @Test
    public void aPictureOpensFullScreenAmongThePicturesOnly() throws Exception {
        MainActivity activity = start(4);
        // Row 2 is m2, yesterday's picture; its thumbnail opens the full-screen pager.
        grid(activity).getChildAt(2).findViewById(R.id.picture_container).findViewById(R.id.thumbIv).performClick();
        ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.picture_pager);
        shadowOf(Looper.getMainLooper()).idle();
        // Videos are left out: only m3 and m2 make pages, newest first, so m2 is page 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The chosen page comes first, then its neighbour
        ImageLoader loader = ImageLoader.getInstance();
        // startsWith lets the URL carry anything after the path.
        assertTrue(loader.getLoadingUriForView((ImageView) pager.getChildAt(0)).startsWith(mLoggedIn.server.url() + "pictures/m2.jpg"));
        assertTrue(loader.getLoadingUriForView((ImageView) pager.getChildAt(1)).startsWith(mLoggedIn.server.url() + "pictures/m3.jpg"));
    }

    @Test
    public void aDateOfTheDateListScrollsToItsFirstItem() throws Exception {
        // Five days: m5-m9 three days ago, m10-m13 four days ago, whose first item (9) is below the fold
        for (int id = 5; id <= 13; id++) {
            // Newest first, positions 0 to 3 hold m4, m3, m2 and m1 and positions 4 to 8 the five
            // of three days ago, so m10 to m13 start at position 9.
            addMedia(id, true, NOON - (id < 10 ? 3 : 4) * DAY);
        }
        // A tapped phone is in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity activity = start(13);
        GridView grid = grid(activity);
        assertTrue(grid.isInTouchMode());
        // The target is off screen at first, so the final check proves a scroll happened.
        assertTrue(grid.getLastVisiblePosition() < 9);
        activity.findViewById(R.id.header_dates).performClick();
        View dates = activity.findViewById(R.id.date_list_layout);
        assertEquals(View.VISIBLE, dates.getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.listview_dates);
        // Dates load asynchronously; the five are today, yesterday, and two, three and four days
        // back.
        LoggedIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Scrolling the date list to its end and idling lays out the oldest date as the last
        // child.
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(View.GONE, dates.getVisibility());
        // Draining the main looper lets the grid finish scrolling before its visible range is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getFirstVisiblePosition() <= 9 && 9 <= grid.getLastVisiblePosition());
    }

    @Test
    public void filesNotUploadedComeFirstAndNewServerMediaJoinAboveTheKnown() throws Exception {
        // A local record carrying media ID m9 raises the count to five.
        FileRecord file = new FileRecord(new File(mLoggedIn.getRoot(), "local.mp4").getPath(), null, false, false, 3);
        file.setMediaId("m9");
        DatabaseHelper.create(mLoggedIn.app).createFile(file);
        MainActivity activity = start(5);
        MyMediaGridFragment fragment = (MyMediaGridFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // isLocal marks the record's item, and it leads the list.
        assertTrue(fragment.mMediaList.get(0).isLocal());
        // m6 is dated a day after today's items, newer than any, yet after the reload it goes
        // below the local file and above m4.
        addMedia(6, false, NOON + DAY);
        backOnline(activity);
        assertEquals(Arrays.asList("m9", "m6", "m4", "m3", "m2", "m1"), ids(fragment.mMediaList));
    }

    @Test
    public void usageShowsAtMost100AndOffersStorageBelowLevel4() throws Exception {
        // Set before start so the screen reads it with the user; with m1's 25-byte file the test
        // expects usage to show as full.
        mLoggedIn.user.quota = 10;
        serverFile("videos/m1.mp4", 25);
        MainActivity activity = start(4);
        // Text and bar are capped at 100.
        assertEquals("100% used", text(activity.findViewById(R.id.percentageText)));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.total_usage_progress)).getProgress());
        assertTrue(MyMediaContentList.getInstance().isReachedLimit);
        activity.findViewById(R.id.total_usage_layout).performClick();
        assertEquals(BuyStorageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        mLoggedIn.user.level = 4;
        // Rerunning the application's onCreate reloads the user, and the wait confirms the new
        // level reached ApplicationSettings before a new screen opens.
        mLoggedIn.app.onCreate();
        LoggedIn.waitFor(() -> ApplicationSettings.getInstance(mLoggedIn.app).getCurrentUser().getUserLevel() == 4);
        activity = start(4);
        activity.findViewById(R.id.total_usage_layout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_buy_more_storage_btn).getVisibility());
    }

    @Test
    public void aVideoPlaysInlineThenFullScreenWherePauseAndShareWork() throws Exception {
        // The device's part: the server's video is a 10 s video that buffers for 0.5 s
        String url = mLoggedIn.server.url() + "videos/m4.mp4";
        // MediaInfo takes the duration and the preparation delay in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 500));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every MediaPlayer the app creates adds its shadow here, so the test can count players.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        MainActivity activity = start(4);
        View row = grid(activity).getChildAt(0);
        row.findViewById(R.id.playIv).performClick();
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
        // The progress bar shows while the player prepares.
        assertEquals(View.VISIBLE, row.findViewById(R.id.videoProgressBar).getVisibility());
        // 3 s of looper time passes the 0.5 s preparation, so the player has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowMediaPlayer player = players.get(0);
        assertEquals(State.STARTED, player.getState());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.videoProgressBar).getVisibility());
        LoggedIn.waitFor(() -> ((SeekBar) row.findViewById(R.id.video_progress)).getProgress() > 0);

        // Full screen drives the same player once its surface exists
        row.findViewById(R.id.video_fullscreen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VideoFullScreenDialog);
        SurfaceView surface = (SurfaceView) dialog.findViewById(R.id.video_surface);
        // Robolectric makes no real surface, so the holder's callbacks are invoked by hand;
        // iterating over a copy keeps a callback that changes the holder's list from breaking the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.video_progress);
        // The full-screen seek bar moving shows the dialog drives the player created inline.
        LoggedIn.waitFor(() -> seekBar.getProgress() > 0);
        assertEquals(State.STARTED, player.getState());
        // The owner's share pauses and sends the link; pause toggles
        dialog.findViewById(R.id.share).performClick();
        assertEquals(State.PAUSED, player.getState());
        assertEquals("Watch my video: " + mLoggedIn.server.url() + "social/fb.php?vid=m4",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.video_pause).performClick();
        // Resuming goes through the main looper, hence the idle; pausing takes effect at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, player.getState());
        dialog.findViewById(R.id.video_pause).performClick();
        assertEquals(State.PAUSED, player.getState());

        // Back stops playback; the row shows its play button again
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // END is the state after release, not merely a stop.
        assertEquals(State.END, player.getState());
        assertEquals(View.VISIBLE, row.findViewById(R.id.playIv).getVisibility());
        // One player for the whole test: full screen reused the inline one.
        assertEquals(1, players.size());
    }

    @Test
    public void listModeRowReusedFromALocalFileSharesTheUploadedPicture() throws Exception {
        serverFile("pictures/m3-low.jpg", 7);
        DatabaseHelper.create(mLoggedIn.app).createFile(new FileRecord(new File(mLoggedIn.getRoot(), "local.jpg").getPath(), null, true, false, 0));
        UserSettingsDB settings = DatabaseHelper.create(mLoggedIn.app).getUserSettings();
        settings.setGridView(false);
        DatabaseHelper.create(mLoggedIn.app).createUserSettings(settings);
        MainActivity activity = start(5);
        // The local file's row, not yet uploaded, is reused for the picture m3
        GridView grid = grid(activity);
        // Row 0 is the local file, which leads the list; binding position 2 (m3, after the local
        // file and m4) into the same view, as a scrolling list does, must leave sendTo and share
        // enabled for m3.
        View row = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(2, row, grid);
        assertTrue(row.findViewById(R.id.sendTo).isEnabled());
        assertTrue(row.findViewById(R.id.share).isEnabled());
        row.findViewById(R.id.share).performClick();
        // The picture is downloaded first, so nothing is started until later.
        assertNull(shadowOf(activity).getNextStartedActivity());
        LoggedIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent picture = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(7, new File(((Uri) picture.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length());
    }

    @Test
    public void myMediaIsBuiltAgainWhenTheScreenIsRecreated() throws Exception {
        for (boolean gridMode : new boolean[] {true, false}) {
            UserSettingsDB settings = DatabaseHelper.create(mLoggedIn.app).getUserSettings();
            settings.setGridView(gridMode);
            DatabaseHelper.create(mLoggedIn.app).createUserSettings(settings);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // The count must reach 4 before recreating, so the first screen has finished loading.
            LoggedIn.waitFor(() -> grid(controller.get()).getAdapter().getCount() == 4);
            // A rotation builds the screen again, its fragment through the no-argument constructor
            MainActivity activity = controller.recreate().get();
            // The recreated fragment must load again by itself and close its loading dialog.
            LoggedIn.waitFor(() -> grid(activity).getAdapter() != null && grid(activity).getAdapter().getCount() == 4
                    && !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void aRefreshThatFailsClosesItsLoadingDialog() throws Exception {
        MyMediaGridFragment gridFragment = (MyMediaGridFragment) start(4).getSupportFragmentManager().findFragmentById(R.id.container);
        UserSettingsDB settings = DatabaseHelper.create(mLoggedIn.app).getUserSettings();
        settings.setGridView(false);
        DatabaseHelper.create(mLoggedIn.app).createUserSettings(settings);
        // Each start() builds a new MainActivity, so one grid fragment and one list fragment are
        // kept alive side by side.
        MyMediaGridListFragment listFragment = (MyMediaGridListFragment) start(4).getSupportFragmentManager().findFragmentById(R.id.container);
        // No network
        mLoggedIn.server.stop();
        // With the server stopped each refresh fails, and the test passes only if both fragments
        // close their dialogs on failure.
        gridFragment.refresh();
        listFragment.refresh();
        // getShownDialogs holds every dialog shown so far, so any still open keeps the wait going.
        LoggedIn.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void fullScreenOpenedWhileBufferingPlaysOneVideoInItsShape() throws Exception {
        String url = mLoggedIn.server.url() + "videos/m4.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 500));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        MainActivity activity = start(4);
        View row = grid(activity).getChildAt(0);
        row.findViewById(R.id.playIv).performClick();
        // Full screen opens before the looper runs, while the 0.5 s preparation is still pending.
        row.findViewById(R.id.video_fullscreen).performClick();
        VideoFullScreenDialog dialog = (VideoFullScreenDialog) ShadowDialog.getLatestDialog();
        SurfaceView surface = (SurfaceView) dialog.findViewById(R.id.video_surface);
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Play while it still buffers: the first player gives way
        dialog.findViewById(R.id.video_pause).performClick();
        assertEquals(2, players.size());
        assertEquals(State.END, players.get(0).getState());
        // The device's part: a landscape video
        dialog.getVideoPlayer().onVideoSizeChanged(null, 640, 480);
        // 3 s of looper time passes the 0.5 s preparation of the new player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(State.STARTED, players.get(1).getState());
        assertEquals(surface.getWidth() * 3 / 4, surface.getHeight());
    }

    @Test
    public void aVideoPlaysWithNoListenerSet() throws Exception {
        // The player is built straight from m4's server JSON, with no screen or listener attached.
        Media media = new Media(mLoggedIn.server.media.get("m4"));
        // A zero preparation delay lets it start as soon as asked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getVideoUrl(mLoggedIn.app)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoPlayer player = new VideoPlayer(media, mLoggedIn.app);
        player.play();
        LoggedIn.waitFor(player::isPlaying);
        // Its position thread reports every 100 ms, to nobody
        Thread.sleep(300);
        // The sleep is real time for the position thread; draining the main looper then runs what
        // it posted, which must cope with having no listener.
        shadowOf(Looper.getMainLooper()).idle();
        player.stop();
    }
}
