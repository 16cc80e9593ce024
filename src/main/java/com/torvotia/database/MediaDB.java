/*
 * Stores one serialized Media as a row of the media table, copying its id, group, local flag and
 * creation date into their own columns so DatabaseHelper can filter, sort and delete on them.
 */
package com.torvotia.database;

import com.torvotia.api.models.Media;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A media item the server listed, kept per group (group 0 is My Media) so screens can show it
 * before the server answers.
 */
@DatabaseTable(tableName = "media")
public class MediaDB {

    public static final String MEDIA_ID = "mediaID";
    public static final String GROUP_ID = "groupId";
    public static final String IS_LOCAL = "isLocal";
    public static final String DATE_CREATED = "dateCreated";

    /**
     * getGroupMedia sorts on this id in ascending order, and setGroupMedia inserts in list order,
     * so a group reads back in the server's order.
     */
    @DatabaseField(generatedId = true)
    private int mId;
    /**
     * Indexed for the deletes by media id in deleteIfExist and deleteFile.
     */
    @DatabaseField(columnName = MEDIA_ID, index = true)
    private String mMediaID;
    @DatabaseField(columnName = GROUP_ID)
    private int mGroupId;
    @DatabaseField(columnName = IS_LOCAL)
    private boolean mIsLocal;
    @DatabaseField(columnName = DATE_CREATED)
    private long mDateCreated;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Media mMedia;

    MediaDB() {
    }

    public MediaDB(Media media, int groupId, boolean isLocal) {
        mMediaID = media.getMediaID();
        mGroupId = groupId;
        mIsLocal = isLocal;
        mDateCreated = media.getDateCreated();
        mMedia = media;
    }

    public String getMediaID() {
        return mMediaID;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public Media getMedia() {
        return mMedia;
    }
}
