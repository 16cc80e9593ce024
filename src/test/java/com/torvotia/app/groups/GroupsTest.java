/*
 * Runs the group screens of MainActivity and SendToActivity against the ReplacementServer from the
 * LoggedIn rule. setUp gives the user two groups, Family shared with Ann and Work alone, adds a
 * group the user is not in, and puts one video by Ann in Family. Tests list groups, open a group
 * in grid or list layout, send own media to groups, delete from one group, share an own picture
 * and refresh the adapter. Wherever data comes from the server, the test waits with
 * LoggedIn.waitFor.
 */
package com.torvotia.app.groups;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvotia.LoggedIn;
import com.torvotia.R;
import com.torvotia.api.Const;
import com.torvotia.api.models.Group;
import com.torvotia.api.models.Media;
import com.torvotia.app.groups.adapters.GroupMediaGridAdapter;
import com.torvotia.app.groups.fragments.GroupGridFragment;
import com.torvotia.app.groups.fragments.GroupGridListFragment;
import com.torvotia.app.groups.fragments.MyGroupsFragment;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.main.activities.SendToActivity;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.UserSettingsDB;
import com.torvotia.server.ReplacementServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Rule
    public LoggedIn mLoggedIn = new LoggedIn();

    private ReplacementServer mServer;
    private ReplacementServer.User mOther;
    private ReplacementServer.Group mFamily;
    private ReplacementServer.Group mWork;

    @Before
    public void setUp() throws Exception {
        mServer = mLoggedIn.server;
        mOther = mServer.addUser("+15550002", "other");
        // Ann's name is what a group row shows for media she created.
        mOther.name = "Ann";
        mFamily = mServer.addGroup("Family", mLoggedIn.user, mOther);
        mWork = mServer.addGroup("Work", mLoggedIn.user);
        // This group has only Ann, so the user's group list must count 2, not 3.
        mServer.addGroup("Not mine", mOther);
        mFamily.media.add(video("v1", mOther));
    }

    /**
     * Registers media on the server with a length of 5 and the creator's phone and name, and
     * returns the id; it adds the media to no group, so callers do that themselves.
     */
    private String video(String id, ReplacementServer.User creator) throws Exception {
        mServer.media.put(id, new JSONObject().put(Const.myVideos.MEDIA_ID, id).put(Const.myVideos.LENGTH, 5)
                .put(Const.myVideos.CREATOR_PHONE, creator.phone).put(Const.myVideos.USER_NAME, creator.name));
        return id;
    }

    /**
     * Builds the MainActivity intent with the mode; with a group it adds a Group made from id and
     * title, plus the video id, which may be null.
     */
    private MainActivity start(String mode, ReplacementServer.Group group, String videoId) throws Exception {
        Intent intent = new Intent(mLoggedIn.app, MainActivity.class).putExtra(MainActivity.EXTRA_MODE, mode);
        if (group != null) {
            intent.putExtra(MainActivity.EXTRA_GROUP, new Group(new JSONObject()
                    .put(Const.GroupParams.GROUP_ID, group.id).put(Const.GroupParams.GROUP_TITLE, group.title)))
                    .putExtra(MainActivity.EXTRA_VIDEO_ID, videoId);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The fragment in R.id.container is the one on screen, used to tell which screen is showing.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Waits until the group grid's adapter reports count items, since they arrive from the server.
     */
    private static GridView grid(MainActivity activity, final int count) throws Exception {
        final GridView grid = (GridView) activity.findViewById(R.id.group_grid);
        LoggedIn.waitFor(() -> grid.getCount() == count);
        return grid;
    }

    @Test
    public void myGroupsListsTheServersGroupsAndOpensOne() throws Exception {
        MainActivity activity = start(MainActivity.MODE_MY_GROUPS, null, null);
        assertTrue(shown(activity) instanceof MyGroupsFragment);
        final ListView list = (ListView) activity.findViewById(R.id.my_groups_list);
        LoggedIn.waitFor(() -> list.getCount() == 2);
        // The newest group is the most recently active
        assertEquals("Work", list.getItemAtPosition(0));
        assertEquals("Family", list.getItemAtPosition(1));

        // Position 1 is Family; clicking it opens that group's grid.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = grid(activity, 1);
        assertEquals("Family", ((TextView) activity.findViewById(R.id.group_title)).getText().toString());
        View row = grid.getAdapter().getView(0, null, grid);
        // For another user's media, dateTv shows the creator's name and the sharing panel is
        // hidden.
        assertEquals("Ann", ((TextView) row.findViewById(R.id.dateTv)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.sharingPanel).getVisibility());

        // Back returns from the group grid to the group list.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MyGroupsFragment);
    }

    @Test
    public void groupModeInListModePlaysTheVideoToOpen() throws Exception {
        // The grid setting is saved as false before start, so the group opens in list layout with
        // a single column.
        DatabaseHelper db = DatabaseHelper.create(mLoggedIn.app);
        UserSettingsDB settings = db.getUserSettings();
        settings.setGridView(false);
        db.createUserSettings(settings);
        db.onDestroy();
        mFamily.media.add(video("v2", mOther));
        // The player shadow needs media info for v1's URL (server URL + videos/v1.mp4, 5000 ms)
        // for playback to start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mServer.url() + "videos/v1.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));

        MainActivity activity = start(MainActivity.MODE_GROUP_VIDEOS, mFamily, "v1");
        assertTrue(shown(activity) instanceof GroupGridListFragment);
        final GridView grid = grid(activity, 2);
        assertEquals(1, grid.getNumColumns());
        // v1 was sent first, so it is the second row
        LoggedIn.waitFor(() -> grid.getChildCount() == 2
                && grid.getChildAt(1).findViewById(R.id.video_underlay).getVisibility() == View.VISIBLE);
        // The first row, v2, keeps its underlay hidden, so only the video named in the intent
        // plays.
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.video_underlay).getVisibility());
    }

    @Test
    public void sendingFromMyMediaToTwoGroups() throws Exception {
        video("mine", mLoggedIn.user);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView media = (GridView) activity.findViewById(R.id.my_media_grid);
        // The user's own media appears in the My Media grid once loaded from the server.
        LoggedIn.waitFor(() -> media.getCount() == 1);
        // The right panel opens the edit dialog, and its send-to entry starts SendToActivity.
        media.getAdapter().getView(0, null, media).findViewById(R.id.right_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_send_to).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        SendToActivity sendTo = Robolectric.buildActivity(SendToActivity.class, intent).setup().get();
        final ListView groups = (ListView) sendTo.findViewById(R.id.send_to_groups);
        LoggedIn.waitFor(() -> groups.getCount() == 2);
        sendTo.findViewById(R.id.send_to_send).performClick();
        // Sending with no group chosen is refused with a toast, and the screen stays open.
        assertEquals("Choose at least one group.", ShadowToast.getTextOfLatestToast());
        groups.performItemClick(null, 0, 0);
        groups.performItemClick(null, 1, 0);
        sendTo.findViewById(R.id.send_to_send).performClick();
        // The screen finishes once the send is done, and only then is the server's state checked.
        LoggedIn.waitFor(sendTo::isFinishing);
        // Family keeps v1 and gets "mine" appended; Work gets only "mine".
        assertEquals(Arrays.asList("v1", "mine"), mFamily.media);
        assertEquals(Collections.singletonList("mine"), mWork.media);

        // Last sent first, and it is the user's own
        GridView grid = grid(start(MainActivity.MODE_GROUP_VIDEOS, mFamily, null), 2);
        View row = grid.getAdapter().getView(0, null, grid);
        // The own media row shows the sharing panel that Ann's rows hide.
        assertEquals(View.VISIBLE, row.findViewById(R.id.sharingPanel).getVisibility());
    }

    @Test
    public void deletingInAGroupRemovesItThereOnly() throws Exception {
        final String mine = video("mine", mLoggedIn.user);
        mFamily.media.add(mine);
        mWork.media.add(mine);
        MainActivity activity = start(MainActivity.MODE_GROUP_VIDEOS, mFamily, null);
        // Family now holds v1 and mine, so the grid shows 2.
        GridView grid = grid(activity, 2);
        // A row shown for own media and then reused for another's loses the owner's actions
        View row = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(1, row, grid);
        // No listener on the reused row shows that the adapter clears the owner's action and does
        // not only add it for own media.
        assertFalse(row.findViewById(R.id.right_panel).hasOnClickListeners());

        // Position 0 is "mine", the most recently added.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.right_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the grid drops to one item, and the server removes "mine" from Family
        // only; Work and the server's media record keep it.
        grid(activity, 1);
        LoggedIn.waitFor(() -> mFamily.media.equals(Collections.singletonList("v1")));
        assertEquals(Collections.singletonList(mine), mWork.media);
        assertTrue(mServer.media.containsKey(mine));
        DatabaseHelper db = DatabaseHelper.create(mLoggedIn.app);
        // The local database's media for Family also holds just one entry after the delete.
        assertEquals(1, db.getGroupMedia(mFamily.id).size());
        db.onDestroy();
    }

    @Test
    public void ownPictureInAGroupSharesAsItsFile() throws Exception {
        // BASE_DOMAIN points the picture at the test server, whose files sit under the rule's
        // root.
        mServer.media.put("p1", new JSONObject().put(Const.myVideos.MEDIA_ID, "p1").put(Const.myVideos.IS_PICTURE, true)
                .put(Const.myVideos.CREATOR_PHONE, mLoggedIn.user.phone).put(Const.myVideos.BASE_DOMAIN, mServer.url()));
        mFamily.media.add("p1");
        // The 7-byte file at pictures/p1-low.jpg is what downloads, and its length identifies it
        // in the shared stream below.
        File low = new File(mLoggedIn.getRoot(), "pictures/p1-low.jpg");
        low.getParentFile().mkdirs();
        Files.write(low.toPath(), new byte[7]);
        MainActivity activity = start(MainActivity.MODE_GROUP_VIDEOS, mFamily, null);
        GridView grid = grid(activity, 2);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.right_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_share).performClick();
        // The picture downloads off the main thread: the chooser comes after the tap returned
        assertNull(shadowOf(activity).getNextStartedActivity());
        LoggedIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The chooser wraps the share intent in EXTRA_INTENT; its stream URI is a local file of
        // the downloaded 7 bytes.
        Intent picture = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(7, new File(((Uri) picture.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length());
    }

    @Test
    public void refreshWithANewListShowsThatList() throws Exception {
        GridView grid = grid(start(MainActivity.MODE_GROUP_VIDEOS, mFamily, null), 1);
        ((GroupMediaGridAdapter) grid.getAdapter()).refresh(new ArrayList<Media>(), 0, 0, 0);
        assertEquals(0, grid.getAdapter().getCount());
    }
}
