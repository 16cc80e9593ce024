package com.torvotia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torvotia.api.models.Group;
import com.torvotia.api.models.Media;
import com.torvotia.utils.Helper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The app's database. create() hands out one shared helper per application and onDestroy()
 * gives it back; the last one given back closes it.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final Class<?>[] TABLES = {MediaDB.class, FileRecord.class, UserSettingsDB.class, Contact.class, GroupDB.class};

    private static DatabaseHelper sHelper;

    private final Context mContext;
    private int mUsers;
    // How many media rows getMedia/getMoreMedia handed out, so getMoreMedia goes on from there.
    private int mOffset;

    private DatabaseHelper(Context context) {
        super(context, "camra.db", null, 1);
        mContext = context;
    }

    public static synchronized DatabaseHelper create(Context context) {
        Context application = context.getApplicationContext();
        if (sHelper == null || sHelper.mContext != application) {
            sHelper = new DatabaseHelper(application);
        }
        sHelper.mUsers++;
        return sHelper;
    }

    public void onDestroy() {
        synchronized (DatabaseHelper.class) {
            if (--mUsers == 0 && sHelper == this) {
                sHelper = null;
                close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    private <T> Dao<T, Integer> dao(Class<T> table) throws SQLException {
        return getDao(table);
    }

    /**
     * Files whose upload failed are tried again from the start.
     */
    public void updateRetryToZero() {
        try {
            UpdateBuilder<FileRecord, Integer> update = dao(FileRecord.class).updateBuilder();
            update.updateColumnValue(FileRecord.RETRY, 0).where().eq(FileRecord.IS_UPLOADED, false);
            update.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored choices (grid and first time when none are stored); also kept in
     * Helper.userSettingsDB for the screens.
     */
    public UserSettingsDB getUserSettings() {
        UserSettingsDB settings = null;
        try {
            settings = dao(UserSettingsDB.class).queryForId(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (settings == null) {
            settings = new UserSettingsDB();
        }
        Helper.getInstance().userSettingsDB = settings;
        return settings;
    }

    public void createUserSettings(UserSettingsDB userSettings) {
        try {
            dao(UserSettingsDB.class).createOrUpdate(userSettings);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * My Media's stored items, newest first.
     */
    public ArrayList<Media> getMedia(boolean isLocal) throws SQLException {
        mOffset = 0;
        return getMoreMedia(isLocal);
    }

    /**
     * My Media's items stored after those handed out before.
     */
    public ArrayList<Media> getMoreMedia(boolean isLocal) throws SQLException {
        List<MediaDB> rows = dao(MediaDB.class).queryBuilder().orderBy(MediaDB.DATE_CREATED, false)
                .where().eq(MediaDB.GROUP_ID, 0).and().eq(MediaDB.IS_LOCAL, isLocal).query();
        ArrayList<Media> media = new ArrayList<Media>();
        for (MediaDB row : rows.subList(Math.min(mOffset, rows.size()), rows.size())) {
            media.add(row.getMedia());
        }
        mOffset = rows.size();
        return media;
    }

    /**
     * Replaces the row of the same media in the same group.
     */
    public void createMedia(MediaDB media) {
        try {
            deleteIfExist(media.getMediaID(), media.getGroupId());
            dao(MediaDB.class).create(media);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Iterator<FileRecord> getFiles(boolean uploaded) throws SQLException {
        return dao(FileRecord.class).queryBuilder().orderBy(FileRecord.DATE, false)
                .where().eq(FileRecord.IS_UPLOADED, uploaded).query().iterator();
    }

    public void createFile(FileRecord file) {
        try {
            dao(FileRecord.class).create(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateFile(FileRecord file) {
        try {
            dao(FileRecord.class).update(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets the media: its local file record (by local id) or, once it has a server id, every
     * row of it.
     */
    public void deleteFile(Media media) throws SQLException {
        if (media.isLocal()) {
            dao(FileRecord.class).deleteById(media.getId());
        }
        if (media.getMediaID() != null) {
            DeleteBuilder<FileRecord, Integer> files = dao(FileRecord.class).deleteBuilder();
            files.where().eq(FileRecord.MEDIA_ID, media.getMediaID());
            files.delete();
            DeleteBuilder<MediaDB, Integer> rows = dao(MediaDB.class).deleteBuilder();
            rows.where().eq(MediaDB.MEDIA_ID, media.getMediaID());
            rows.delete();
        }
    }

    public void deleteGroupMedia(String mediaID, int groupId) throws SQLException {
        deleteIfExist(mediaID, groupId);
    }

    public void deleteIfExist(String mediaID, int groupID) throws SQLException {
        DeleteBuilder<MediaDB, Integer> rows = dao(MediaDB.class).deleteBuilder();
        rows.where().eq(MediaDB.MEDIA_ID, mediaID).and().eq(MediaDB.GROUP_ID, groupID);
        rows.delete();
    }

    public void deleteGroupWithContent(int groupId) throws SQLException {
        DeleteBuilder<MediaDB, Integer> rows = dao(MediaDB.class).deleteBuilder();
        rows.where().eq(MediaDB.GROUP_ID, groupId);
        rows.delete();
        dao(GroupDB.class).deleteById(groupId);
    }

    /**
     * My Groups in the order the server last listed them.
     */
    public ArrayList<Group> getGroups() throws SQLException {
        ArrayList<Group> groups = new ArrayList<Group>();
        for (GroupDB row : dao(GroupDB.class).queryBuilder().orderBy(GroupDB.POSITION, true).query()) {
            groups.add(row.getGroup());
        }
        return groups;
    }

    public void setGroups(List<Group> groups) throws SQLException {
        TableUtils.clearTable(getConnectionSource(), GroupDB.class);
        for (int i = 0; i < groups.size(); i++) {
            dao(GroupDB.class).create(new GroupDB(groups.get(i), i));
        }
    }

    /**
     * A group's media in the order the server last listed them (rows are written in that order).
     */
    public ArrayList<Media> getGroupMedia(int groupId) throws SQLException {
        ArrayList<Media> media = new ArrayList<Media>();
        // OrmLite names MediaDB's id column after its field
        for (MediaDB row : dao(MediaDB.class).queryBuilder().orderBy("mId", true).where().eq(MediaDB.GROUP_ID, groupId).query()) {
            media.add(row.getMedia());
        }
        return media;
    }

    public void setGroupMedia(int groupId, List<Media> media) throws SQLException {
        DeleteBuilder<MediaDB, Integer> rows = dao(MediaDB.class).deleteBuilder();
        rows.where().eq(MediaDB.GROUP_ID, groupId);
        rows.delete();
        for (Media item : media) {
            dao(MediaDB.class).create(new MediaDB(item, groupId, false));
        }
    }

    /**
     * The phone book as the last sync stored it: the app's users (favourites) or the others.
     */
    public List<Contact> getContacts(boolean favorite) throws SQLException {
        // OrmLite names Contact's columns after its fields
        return dao(Contact.class).queryForEq("mIsFavorite", favorite);
    }

    /**
     * A sync's phone book takes the place of the one stored before.
     */
    public void replaceContacts(Collection<Contact> contacts) throws SQLException {
        TableUtils.clearTable(getConnectionSource(), Contact.class);
        dao(Contact.class).create(contacts);
    }
}
