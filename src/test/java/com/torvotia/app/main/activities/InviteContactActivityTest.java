/*
 * Runs the invite-contacts screen under Robolectric, with a contacts provider backed by a static
 * list and the LoggedIn rule's server. setUp fills the list, registers the provider and opens the
 * screen. Each test then reads the adapter through names() or clicks views. A contact whose number
 * belongs to a registered user is expected to stay off the list, so of Ann, Bob and Carl only Bob
 * and Carl show.
 */
package com.torvotia.app.main.activities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvotia.LoggedIn;
import com.torvotia.R;
import com.torvotia.database.Contact;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteContactActivityTest {

    @Rule
    public LoggedIn mLoggedIn = new LoggedIn();

    /**
     * Static because Robolectric, not the test, creates the provider instance; the rows outlive
     * each test, so setUp clears them first.
     */
    static final List<String[]> sPhoneBook = new ArrayList<String[]>();

    /**
     * The device's contacts provider: the phone book's rows, as the app asks (name, number by name).
     */
    public static class PhoneBook extends ContentProvider {
        /**
         * Ignores the URI, selection and sort order and returns every row under the asked
         * projection; MatrixCursor.addRow throws unless a row has as many values as projected
         * columns, so only two-column queries can be answered.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : sPhoneBook) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ActivityController<InviteContactActivity> mController;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        sPhoneBook.clear();
        // Ann's number, once its space and dash are removed, matches the user added on the server
        // below, and the tests expect her to be left out.
        sPhoneBook.add(new String[]{"Ann", "+1 555-0002"});
        sPhoneBook.add(new String[]{"Bob", "+15550003"});
        sPhoneBook.add(new String[]{"Carl", "555 0004"});
        // Sends contacts queries on this authority to PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Ann uses the app
        mLoggedIn.server.addUser("+15550002", "pass");
        open();
    }

    private void open() throws Exception {
        mController = Robolectric.buildActivity(InviteContactActivity.class).setup();
        mList = (ListView) mController.get().findViewById(R.id.usersListLV);
        // names() calls getAdapter().getCount(), which would fail on a null adapter, and the
        // adapter appears only once the contacts are loaded.
        LoggedIn.waitFor(() -> mList.getAdapter() != null);
    }

    private String names() {
        String names = "";
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            // Items are cast to Contact, and names are joined by single spaces with the trailing
            // one trimmed.
            names += ((Contact) mList.getAdapter().getItem(i)).getName() + " ";
        }
        return names.trim();
    }

    @Test
    public void firstOpenSyncsLaterOpensLoadAndRefreshSyncs() throws Exception {
        assertEquals("Bob Carl", names());
        // Dan is added after the first open, yet the second open still shows only Bob and Carl, so
        // it shows what was saved rather than rereading the phone book.
        sPhoneBook.add(new String[]{"Dan", "+15550005"});
        open();
        assertEquals("Bob Carl", names());
        final ListAdapter stored = mList.getAdapter();
        mController.get().findViewById(R.id.refresh).performClick();
        // Refresh replaces the adapter, so a change of identity marks the end of the new sync.
        LoggedIn.waitFor(() -> mList.getAdapter() != stored);
        assertEquals("Bob Carl Dan", names());
    }

    @Test
    public void typingFiltersByNameOrNumber() {
        EditText search = (EditText) mController.get().findViewById(R.id.create_group_search_bar);
        // Names match regardless of case ("CA" finds Carl) and numbers by any part ("0003" finds
        // Bob); results are read right away, so filtering needs no wait.
        search.setText("CA");
        assertEquals("Carl", names());
        search.setText("0003");
        assertEquals("Bob", names());
    }

    @Test
    public void doneWithNobodySelectedAsksForOne() {
        mController.get().findViewById(R.id.add_contact_done).performClick();
        // The done button checks the selection first: with nobody chosen it shows this toast and
        // starts nothing.
        assertEquals(mController.get().getString(R.string.new_group_users_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mController.get()).getNextStartedActivity());
    }

    @Test
    public void doneWithTwoSelectedInvitesThemBySms() {
        InviteContactActivity activity = mController.get();
        // Lays out the shadow list's rows so getChildAt returns views to click.
        shadowOf(mList).populateItems();
        // Carl (row 1) is picked before Bob (row 0), and the expected recipients keep that picking
        // order.
        mList.getChildAt(1).performClick();
        mList.getChildAt(0).performClick();
        activity.findViewById(R.id.add_contact_done).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // Numbers are joined with "; ", and Carl's "555 0004" loses its space while Bob's
        // "+15550003" stays as it is.
        assertEquals("smsto:5550004; +15550003", sms.getDataString());
        assertEquals(activity.getString(R.string.invite_message, activity.getString(R.string.landing_page)),
                sms.getStringExtra("sms_body"));
        // Coming back from the SMS app closes the screen
        mController.pause().resume();
        // pause then resume stands for leaving to the SMS app and coming back.
        assertTrue(activity.isFinishing());
    }
}
