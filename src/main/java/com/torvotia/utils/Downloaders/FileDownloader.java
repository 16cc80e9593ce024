package com.torvotia.utils.Downloaders;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one URL to a new file in the cache folder; the result is null when it fails.
 */
public class FileDownloader extends AsyncTask<String, Void, File> {

    @Override
    protected File doInBackground(String... urls) {
        File file = null;
        try {
            // With no directory given, the file goes to java.io.tmpdir: the app's cache folder.
            file = File.createTempFile("download", ".jpg");
            try (InputStream in = new URL(urls[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            if (file != null)
                file.delete();
            return null;
        }
    }
}
