package com.torvotia.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Result;
import com.torvotia.app.media.LocalMediaContentsList;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.FileRecord;
import com.torvotia.utils.ConnectionUtil;
import com.torvotia.utils.Helper;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads every local file not yet uploaded, then stops. Start it with
 * startService(new Intent(context, MediaUploadService.class)) whenever files may be waiting.
 */
public class MediaUploadService extends Service {

    /**
     * Failed tries counted in a file's record before it waits for updateRetryToZero.
     */
    public static final int MAX_RETRY = 3;

    // One upload at a time, so the service and MediaHelper.uploadLocals never send a file twice.
    static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                uploadPending();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void uploadPending() {
        DatabaseHelper databaseHelper = DatabaseHelper.create(this);
        try {
            Iterator<FileRecord> files = databaseHelper.getFiles(false);
            while (files.hasNext()) {
                upload(this, databaseHelper, files.next());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseHelper.onDestroy();
    }

    /**
     * Tries the file until it is uploaded, its retries are used up or the connection is gone.
     * Runs on sWorker.
     */
    static boolean upload(Context context, DatabaseHelper databaseHelper, FileRecord file) {
        while (file.getRetry() < MAX_RETRY && ConnectionUtil.isNetworkConnected(context)) {
            if (uploadOnce(context, databaseHelper, file)) {
                return true;
            }
            file.setRetry(file.getRetry() + 1);
            databaseHelper.updateFile(file);
        }
        return false;
    }

    private static boolean uploadOnce(Context context, DatabaseHelper databaseHelper, FileRecord file) {
        ApiConnect api = ApiConnect.getInstance();
        try {
            // The media id is kept, so a retry does not create the media again.
            if (file.getMediaId() == null) {
                UrlGenerator create = new UrlGenerator(context, Const.request.CREATE_VIDEO, Const.parameters.IS_PICTURE, String.valueOf(file.isPicture()));
                create.append(Const.parameters.ORIENTATION, String.valueOf(file.isLandscape()));
                create.append(Const.parameters.VIDEO_LENGTH, String.valueOf(file.getLength()));
                create.append(Const.myVideos.LAT, String.valueOf(file.getLat()));
                create.append(Const.myVideos.LON, String.valueOf(file.getLon()));
                create.append(Const.myVideos.COUNTRY, file.getCountry());
                create.append(Const.myVideos.CITY, file.getCity());
                file.setMediaId(Result.getData(api.httpGet(context, create)).getString(Const.myVideos.MEDIA_ID));
                databaseHelper.updateFile(file);
            }
            // Until My Media sees it listed by the server, the media is shown from here.
            LocalMediaContentsList.getInstance().mediaList.put(file.getMediaId(), Helper.getInstance().convertFileRecordToMedia(file));
            String query = "?imgid=" + file.getMediaId();
            if (file.isPicture()) {
                api.upload(file.getPath(), "picture", Const.Url.getUploadPictureUrl(context) + query, Const.contentType.IMAGE, false);
            } else {
                api.upload(file.getPath(), "video", Const.Url.getUploadVideoUrl(context) + query, Const.contentType.VIDEO, false);
            }
            if (file.getThumbnailPath() != null) {
                api.upload(file.getThumbnailPath(), "thumb", Const.Url.getUploadThumbUrl(context) + query, Const.contentType.THUMB, false);
            }
            Result.getData(api.httpGet(context, new UrlGenerator(context, Const.request.SET_VIDEO_READY, Const.parameters.MEDIA_ID, file.getMediaId())));
        } catch (Exception e) {
            // No answer (null), a refusal (no data) or a failed upload.
            e.printStackTrace();
            return false;
        }
        file.setUploaded(true);
        databaseHelper.updateFile(file);
        if (file.isPicture()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("picture_upload_msg"));
        }
        return true;
    }
}
