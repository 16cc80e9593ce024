/*
 * Sends the app's HTTP requests to the server. httpGet adds the stored login cookie to the URL,
 * opens a connection with fixed timeouts and parses the body as JSON, while upload streams a local
 * file as a multipart body. Both go through open and read. read turns any non-2xx answer into an
 * IOException and disconnects the connection whatever happens. The shared instance holds no state,
 * so request tasks on any thread can use it.
 */
package com.torvotia.api;

import android.content.Context;
import android.net.Uri;

import com.torvotia.settings.ApplicationSettings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the server. Requests carry the login's cookie as the "cookie" query parameter, which
 * is how the server knows the user; uploads are addressed by the media id in their URL instead.
 */
public class ApiConnect {

    /**
     * Separates the parts of the multipart body, since the server splits the body on it; it must
     * not occur inside the uploaded file's bytes.
     */
    private static final String BOUNDARY = "----camra-upload";

    private static final ApiConnect sInstance = new ApiConnect();

    public static ApiConnect getInstance() {
        return sInstance;
    }

    /**
     * The answer as JSON, or null when the server cannot be reached or answers something else.
     */
    public JSONObject httpGet(Context context, UrlGenerator urlGenerator) {
        // Any failure ends in null, so callers only need a null check: no network, a timeout, a
        // non-2xx status from read, or a body that is not a JSON object.
        try {
            HttpURLConnection connection = open(withCookie(context, urlGenerator.getUrl()));
            return new JSONObject(read(connection));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the file as multipart/form-data under fieldName and returns the answer's text.
     */
    public String upload(String filePath, String fieldName, String url, String contentType, boolean deleteAfterUpload) throws IOException {
        File file = new File(filePath);
        HttpURLConnection connection = open(url);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = connection.getOutputStream();
        // The body is the part header, then the raw file bytes, then the closing boundary with two
        // extra dashes; the file's bytes end at the CRLF before that boundary.
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        copy(in, out);
        in.close();
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        // read throws on a non-2xx status, so the file is deleted only after the server accepted
        // it; otherwise it stays on disk.
        String answer = read(connection);
        if (deleteAfterUpload) {
            file.delete();
        }
        return answer;
    }

    private static String withCookie(Context context, String url) {
        String cookie = ApplicationSettings.getInstance(context).getCookie();
        if (cookie == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + Const.parameters.COOKIE + "=" + Uri.encode(cookie);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try {
            // Integer division keeps the first digit: 200 or 204 give 2 and pass, while 302 or 404
            // give 3 or 4 and throw.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            copy(in, out);
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // in.read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
