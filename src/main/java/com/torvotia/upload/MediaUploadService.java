package com.torvotia.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Uploads the local media still waiting. It uploads nothing yet.
 */
public class MediaUploadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
