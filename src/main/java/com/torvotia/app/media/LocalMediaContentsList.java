package com.torvotia.app.media;

import com.torvotia.api.models.Media;

import java.util.HashMap;

/**
 * One process-wide map of the local, not yet uploaded media, keyed by media id.
 */
public class LocalMediaContentsList {
    public HashMap<String, Media> mediaList = new HashMap<String, Media>();

    private LocalMediaContentsList() {

    }

    private static LocalMediaContentsList localMediaContentsList = null;

    public static LocalMediaContentsList getInstance() {
        if (localMediaContentsList == null)
            localMediaContentsList = new LocalMediaContentsList();
        return localMediaContentsList;
    }

}
