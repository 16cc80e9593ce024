package com.torvotia.push_notifications;

import android.os.Bundle;

import java.io.Serializable;

/**
 * One push message from the server, read from the extras it came with.
 */
public class Notification implements Serializable {

    /**
     * The server sends the type as this ordinal. REMOVE_VIDEO_GROUP (7) and REMOVED_FROM_GROUP (8)
     * are handled silently: MainActivity never sends them back for a status-bar notice.
     */
    public enum NotificationType {
        VIDEO_SENT_TO_GROUP,
        GROUP_TITLE_CHANGED,
        VIDEO_PROCESS_COMPLETED,
        ADDED_TO_GROUP,
        GROUP_DELETED,
        MADE_GROUP_ADMIN,
        MEMBER_LEFT_GROUP,
        REMOVE_VIDEO_GROUP,
        REMOVED_FROM_GROUP
    }

    private NotificationType mType;
    private String mGroupID;
    private String mVideoID;
    private String mText;

    public Notification(Bundle extras) {
        String type = extras.getString("type");
        if (type != null)
            mType = NotificationType.values()[Integer.parseInt(type)];
        mGroupID = extras.getString("groupID");
        mVideoID = extras.getString("videoID");
        mText = extras.getString("text");
    }

    public NotificationType getType() {
        return mType;
    }

    public String getGroupID() {
        return mGroupID;
    }

    public String getVideoID() {
        return mVideoID;
    }

    public String getText() {
        return mText;
    }
}
