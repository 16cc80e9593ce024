/*
 * Describes one video or picture and gives the screens its fields and the URLs to show it. It is
 * built either from an entry of a server list or from a local file record. The JSON constructor
 * leaves isLocal false and the local paths null. The record constructor sets isLocal and leaves
 * the creator fields empty and the description and base domain null. getThumbUrl chooses between
 * the local paths and a server URL from the local and picture flags.
 */
package com.torvotia.api.models;

import android.content.Context;

import com.torvotia.api.Const;
import com.torvotia.database.FileRecord;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A video or picture: one the server listed, or one shot here and not uploaded yet (local).
 */
public class Media implements Serializable {

    private int mId;
    private String mMediaID;
    private boolean mIsLocal;
    private boolean mIsPicture;
    private String mLocalPath;
    private String mThumbnailPath;
    private String mTitle;
    private String mDescription;
    /**
     * Creator phone and name start empty because the record constructor never sets them, so local
     * media give empty strings, not null.
     */
    private String mCreatorPhone = "";
    private String mCreatorName = "";
    private String mCountry = "";
    private String mCity = "";
    private int mLength;
    private long mDateCreated;
    private String mBaseDomain;

    public Media(JSONObject json) {
        mId = json.optInt(Const.myVideos.ID);
        // A null default makes a missing key give null instead of the empty string optString
        // returns otherwise, so callers can test for absence.
        mMediaID = json.optString(Const.myVideos.MEDIA_ID, null);
        mIsPicture = json.optBoolean(Const.myVideos.IS_PICTURE);
        mTitle = json.optString(Const.myVideos.TITLE, null);
        mDescription = json.optString(Const.myVideos.DESCRIPTION, null);
        // No default here, so a missing creator, country or city reads as an empty string.
        mCreatorPhone = json.optString(Const.myVideos.CREATOR_PHONE);
        mCreatorName = json.optString(Const.myVideos.USER_NAME);
        mCountry = json.optString(Const.myVideos.COUNTRY);
        mCity = json.optString(Const.myVideos.CITY);
        mLength = json.optInt(Const.myVideos.LENGTH);
        mDateCreated = json.optLong(Const.myVideos.DATE_CREATED);
        mBaseDomain = json.optString(Const.myVideos.BASE_DOMAIN, null);
    }

    public Media(FileRecord file) {
        mId = file.getId();
        mMediaID = file.getMediaId();
        mIsLocal = true;
        mIsPicture = file.isPicture();
        mLocalPath = file.getPath();
        mThumbnailPath = file.getThumbnailPath();
        mTitle = file.getTitle();
        mCountry = file.getCountry();
        mCity = file.getCity();
        mLength = file.getLength();
        mDateCreated = file.getDate();
    }

    /**
     * The local file id for local media, the server's number otherwise.
     */
    public int getId() {
        return mId;
    }

    /**
     * Null until the server created the media.
     */
    public String getMediaID() {
        return mMediaID;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public boolean isPicture() {
        return mIsPicture;
    }

    /**
     * The server lists no media of other sources, so the type is always 0 and the ext paths
     * are unused.
     */
    public int getType() {
        return 0;
    }

    public String getExtHighPath() {
        return null;
    }

    public String getExtThumbPath() {
        return null;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public String getVideoUrl(Context context) {
        // Built from the server's base domain and media id; the base domain is null for media made
        // from a local record.
        return Const.Url.getViewVideoUrl(context, mBaseDomain, mMediaID);
    }

    /**
     * A local picture is its own thumbnail.
     */
    public String getThumbLocalUrl(Context context, Media media) {
        // Reads the fields of the media passed in rather than this object's; getThumbUrl passes
        // itself.
        return media.mThumbnailPath != null ? media.mThumbnailPath : media.mLocalPath;
    }

    public String getThumbUrl(Context context) {
        if (mIsLocal) {
            return getThumbLocalUrl(context, this);
        }
        // Server media have no file here: a picture is shown by its low-quality URL, a video by
        // its thumbnail URL, both built from the base domain and media id.
        return mIsPicture ? Const.Url.getViewPictureUrlLow(context, mBaseDomain, mMediaID)
                : Const.Url.getViewThumbUrl(context, mBaseDomain, mMediaID);
    }

    public String getCreatorPhone() {
        return mCreatorPhone;
    }

    public String getCreatorName() {
        return mCreatorName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCity() {
        return mCity;
    }

    /**
     * Seconds.
     */
    public int getLength() {
        return mLength;
    }

    /**
     * Milliseconds since 1970.
     */
    public long getDateCreated() {
        return mDateCreated;
    }

    public String getBaseDomain() {
        return mBaseDomain;
    }
}
