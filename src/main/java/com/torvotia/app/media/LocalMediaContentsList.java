package com.torvotia.app.media;

import com.torvotia.api.models.Media;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One process-wide map of the local, not yet uploaded media, keyed by media id. The upload
 * worker fills it and My Media drops what the server lists, so it is synchronized.
 */
public class LocalMediaContentsList {
    public Map<String, Media> mediaList = Collections.synchronizedMap(new HashMap<String, Media>());

    private LocalMediaContentsList() {

    }

    private static LocalMediaContentsList localMediaContentsList = null;

    public static LocalMediaContentsList getInstance() {
        if (localMediaContentsList == null)
            localMediaContentsList = new LocalMediaContentsList();
        return localMediaContentsList;
    }

}
