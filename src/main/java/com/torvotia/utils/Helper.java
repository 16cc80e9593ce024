package com.torvotia.utils;

import com.torvotia.api.models.Media;
import com.torvotia.app.media.full_screen.ReturnObject;
import com.torvotia.database.FileRecord;
import com.torvotia.database.MediaDB;
import com.torvotia.database.UserSettingsDB;

import java.util.ArrayList;
import java.util.List;

/**
 * State the screens share, and the conversions between media and their database records.
 */
public class Helper {

    private static final Helper sInstance = new Helper();

    public boolean isGridViewStateChanged = false;
    /**
     * DatabaseHelper.getUserSettings() refreshes it from the database.
     */
    public UserSettingsDB userSettingsDB = new UserSettingsDB();

    public static Helper getInstance() {
        return sInstance;
    }

    public Media convertFileRecordToMedia(FileRecord fileRecord) {
        return new Media(fileRecord);
    }

    /**
     * My Media's record of the media (group 0).
     */
    public MediaDB convertMediaToMediaDB(Media media, boolean isLocal) {
        return new MediaDB(media, 0, isLocal);
    }

    /**
     * The pictures of the list, and where the one with this id (local id or media id) is.
     */
    public ReturnObject getPicturesOnlyArray(List<Media> mediaList, String id, boolean idIsLocalId) {
        ArrayList<Media> pictures = new ArrayList<Media>();
        int index = 0;
        for (Media media : mediaList) {
            if (!media.isPicture()) {
                continue;
            }
            if (id.equals(idIsLocalId ? String.valueOf(media.getId()) : media.getMediaID())) {
                index = pictures.size();
            }
            pictures.add(media);
        }
        return new ReturnObject(pictures, index);
    }
}
