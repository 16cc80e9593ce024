/*
 * Exercises DatabaseHelper on Robolectric's application context: file records with uploaded flags
 * and retry counts, media rows saved per group, and the user settings row. Each test creates its
 * helper, checks what reads return after writes, and calls onDestroy at the end.
 */
package com.torvotia.database;

import android.content.Context;

import com.torvotia.api.models.Media;
import com.torvotia.utils.Helper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void pendingFilesAndTheirRetries() throws Exception {
        DatabaseHelper db = DatabaseHelper.create(mContext);
        FileRecord uploaded = new FileRecord("/a.jpg", null, true, false, 0);
        FileRecord pending = new FileRecord("/b.mp4", "/b.jpg", false, true, 12);
        db.createFile(uploaded);
        db.createFile(pending);
        uploaded.setUploaded(true);
        pending.setRetry(3);
        db.updateFile(uploaded);
        db.updateFile(pending);
        // After the updates, retries go back to zero, and getFiles(false) is expected to return
        // only the record not marked uploaded.
        db.updateRetryToZero();

        Iterator<FileRecord> files = db.getFiles(false);
        FileRecord file = files.next();
        assertFalse(files.hasNext());
        assertEquals(0, file.getRetry());
        // Converting a pending record gives a local media with no media ID, whose thumbnail is the
        // record's second path.
        Media media = Helper.getInstance().convertFileRecordToMedia(file);
        assertTrue(media.isLocal());
        assertNull(media.getMediaID());
        assertEquals("/b.jpg", media.getThumbUrl(mContext));

        // deleteFile accepts the converted Media and removes its file record.
        db.deleteFile(media);
        assertFalse(db.getFiles(false).hasNext());
        db.onDestroy();
    }

    @Test
    public void mediaIsKeptPerGroup() throws Exception {
        DatabaseHelper db = DatabaseHelper.create(mContext);
        Media media = new Media(new JSONObject("{\"videoID\":\"7\",\"title\":\"old\",\"dateCreated\":1000}"));
        db.createMedia(new MediaDB(media, 5, false));
        // Media 7 is saved once in group 5 and then twice through convertMediaToMediaDB; my media
        // is expected to hold it once, with the last title.
        db.createMedia(Helper.getInstance().convertMediaToMediaDB(media, false));
        media.setTitle("new");
        db.createMedia(Helper.getInstance().convertMediaToMediaDB(media, false));
        db.createMedia(new MediaDB(new Media(new JSONObject("{\"videoID\":\"8\",\"dateCreated\":2000}")), 0, false));

        ArrayList<Media> myMedia = db.getMedia(false);
        assertEquals(2, myMedia.size());
        // Newest first: 8 (dateCreated 2000) comes before 7 (1000).
        assertEquals("8", myMedia.get(0).getMediaID());
        assertEquals("new", myMedia.get(1).getTitle());

        // Deleting group 5 leaves both my-media items in place.
        db.deleteGroupWithContent(5);
        assertEquals(2, db.getMedia(false).size());
        db.createMedia(new MediaDB(media, 5, false));
        // Deleting media 7 through its Media drops it from my media as well.
        db.deleteFile(media);
        assertEquals(1, db.getMedia(false).size());
        db.onDestroy();
    }

    @Test
    public void userSettingsStartAsGridAndFirstTime() {
        DatabaseHelper db = DatabaseHelper.create(mContext);
        UserSettingsDB settings = db.getUserSettings();
        // A fresh database gives grid view and first time both true.
        assertTrue(settings.isGridView() && settings.isFirstTime());
        settings.setIsFirstTime(false);
        db.createUserSettings(settings);
        assertFalse(db.getUserSettings().isFirstTime());
        db.onDestroy();
    }
}
