package com.torvotia.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.torvotia.api.models.Media;
import com.torvotia.app.media.LocalMediaContentsList;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.FileRecord;
import com.torvotia.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Paths of new media files in the app's media folder and the local side of uploads. The folder's
 * name and the files' "Camra" prefix are the markers the media adapters show local files by.
 */
public class MediaHelper {

    public interface UploadCompleteListener {
        void onComplete(Media[] mediaList);
    }

    private static int sCount;

    private static File getFolder(Context context) {
        return new File(context.getFilesDir(), "VideoGroups");
    }

    private static synchronized String getNewPath(Context context, String extension) {
        File folder = getFolder(context);
        folder.mkdirs();
        // The count keeps paths asked for within one millisecond apart.
        return new File(folder, "Camra_" + System.currentTimeMillis() + "_" + sCount++ + extension).getPath();
    }

    public static String getNewVideoPath(Context context) {
        return getNewPath(context, ".mp4");
    }

    /**
     * The file is not created, so callers can tell a new file by createNewFile().
     */
    public static String getNewImagePath(Context context) {
        return getNewPath(context, ".jpg");
    }

    public static boolean validateFilesystem(Context context) {
        File folder = getFolder(context);
        return (folder.isDirectory() || folder.mkdirs()) && folder.canWrite();
    }

    /**
     * Copies the chosen pictures in as local pictures with their thumbnails and uploads them; the
     * listener gets those uploaded, on the main thread. One that fails stays for MediaUploadService.
     */
    public static void uploadLocals(final Context context, final ArrayList<com.forgottensystems.multiimagechooserV2.File> files, final UploadCompleteListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        MediaUploadService.sWorker.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper databaseHelper = DatabaseHelper.create(context);
                final ArrayList<Media> uploaded = new ArrayList<Media>();
                for (com.forgottensystems.multiimagechooserV2.File chosen : files) {
                    try {
                        FileRecord file = createLocalPicture(context, chosen.getPath());
                        databaseHelper.createFile(file);
                        if (MediaUploadService.upload(context, databaseHelper, file)) {
                            uploaded.add(Helper.getInstance().convertFileRecordToMedia(file));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                databaseHelper.onDestroy();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(uploaded.toArray(new Media[uploaded.size()]));
                    }
                });
            }
        });
    }

    private static FileRecord createLocalPicture(Context context, String source) throws IOException {
        String path = getNewImagePath(context);
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(path);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        // A quarter of the picture's size, as CameraProperties sizes thumbnails.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap thumb = BitmapFactory.decodeFile(path, options);
        if (thumb == null) {
            throw new IOException("not a picture: " + source);
        }
        String thumbPath = getNewImagePath(context);
        out = new FileOutputStream(thumbPath);
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return new FileRecord(path, thumbPath, true, thumb.getWidth() > thumb.getHeight(), 0);
    }

    /**
     * Deletes the files of a local media that My Media deleted.
     */
    public static void deleteLocal(Context context, String mediaID) {
        Media media = LocalMediaContentsList.getInstance().mediaList.remove(mediaID);
        if (media != null) {
            new File(media.getLocalPath()).delete();
            if (media.getThumbnailPath() != null) {
                new File(media.getThumbnailPath()).delete();
            }
        }
    }
}
