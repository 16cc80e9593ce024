/*
 * Holds one captured file as a row of the files table. DatabaseHelper.createFile inserts it,
 * getFiles lists rows by the upload flag newest first, updateFile writes back changes made through
 * the setters, and deleteFile removes it by id or by server media id. The setters only change the
 * object, and nothing is stored until updateFile or createFile runs.
 */
package com.torvotia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A picture or video shot on this device that is not uploaded yet.
 */
@DatabaseTable(tableName = "files")
public class FileRecord {

    /**
     * Each value is both a column name and the string DatabaseHelper's builders query on, so the
     * two change together.
     */
    public static final String IS_UPLOADED = "isUploaded";
    public static final String RETRY = "retry";
    public static final String MEDIA_ID = "mediaId";
    public static final String DATE = "date";

    /**
     * OrmLite fills this in on createFile, so it is 0 before that; deleteFile uses it as the local
     * media's id.
     */
    @DatabaseField(generatedId = true)
    private int mId;
    @DatabaseField
    private String mPath;
    @DatabaseField
    private String mThumbnailPath;
    @DatabaseField
    private boolean mIsPicture;
    @DatabaseField(columnName = IS_UPLOADED)
    private boolean mIsUploaded;
    /**
     * updateRetryToZero resets this to 0 on every row whose upload flag is false.
     */
    @DatabaseField(columnName = RETRY)
    private int mRetry;
    /**
     * The server's id once the server created the media, else null.
     */
    @DatabaseField(columnName = MEDIA_ID)
    private String mMediaId;
    @DatabaseField
    private String mTitle;
    /**
     * Seconds.
     */
    @DatabaseField
    private int mLength;
    @DatabaseField
    private boolean mIsLandscape;
    @DatabaseField
    private double mLat;
    @DatabaseField
    private double mLon;
    /**
     * These start empty rather than null, so a record that is never given a location stores empty
     * text here.
     */
    @DatabaseField
    private String mCountry = "";
    @DatabaseField
    private String mCity = "";
    /**
     * getFiles sorts on this in descending order, so the newest capture comes first.
     */
    @DatabaseField(columnName = DATE)
    private long mDate;

    FileRecord() {
    }

    /**
     * Stamps the current time in milliseconds; the upload flag, retry count and media id start as
     * false, 0 and null.
     */
    public FileRecord(String path, String thumbnailPath, boolean isPicture, boolean isLandscape, int length) {
        mPath = path;
        mThumbnailPath = thumbnailPath;
        mIsPicture = isPicture;
        mIsLandscape = isLandscape;
        mLength = length;
        mDate = System.currentTimeMillis();
    }

    public void setLocation(double lat, double lon, String country, String city) {
        mLat = lat;
        mLon = lon;
        mCountry = country;
        mCity = city;
    }

    public int getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public boolean isPicture() {
        return mIsPicture;
    }

    public boolean isUploaded() {
        return mIsUploaded;
    }

    public void setUploaded(boolean uploaded) {
        mIsUploaded = uploaded;
    }

    public int getRetry() {
        return mRetry;
    }

    public void setRetry(int retry) {
        mRetry = retry;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public void setMediaId(String mediaId) {
        mMediaId = mediaId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getLength() {
        return mLength;
    }

    public boolean isLandscape() {
        return mIsLandscape;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCity() {
        return mCity;
    }

    public long getDate() {
        return mDate;
    }
}
