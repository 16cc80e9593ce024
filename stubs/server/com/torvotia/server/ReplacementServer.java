package com.torvotia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvotia.api.Const;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the app's backend: the functions URL (url() + "functions/<request>?k=v&..."),
 * and the media and upload URLs under url(), on 127.0.0.1. Accounts, media and groups live in
 * memory, files in the folder. Requests carry the login's cookie as the "cookie" parameter.
 */
public class ReplacementServer {

    public static class User {
        public final int id;
        public final String phone;
        public String pass;
        public String name;
        public int level;
        public boolean orange;
        public boolean blocked;
        public boolean disabled;
        /**
         * The device the account is registered to; the first login registers it.
         */
        public String uuid;
        public String cookie;
        /**
         * Storage in bytes; totalUsage is the percentage of it in use.
         */
        public long quota = 100L * 1024 * 1024;

        User(int id, String phone, String pass) {
            this.id = id;
            this.phone = phone;
            this.pass = pass;
            this.name = phone;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /**
     * Media by videoID, as the app lists them (Const.myVideos keys).
     */
    public final Map<String, JSONObject> media = new LinkedHashMap<String, JSONObject>();
    /**
     * What the login hands the app besides the URLs (ApplicationSettings' keys).
     */
    public final JSONObject settings = new JSONObject();

    private final File mFolder;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    public ReplacementServer(File folder) {
        mFolder = folder;
        try {
            settings.put("videoWidth", 768).put("videoHeight", 432).put("videoWidthHD", 1280).put("videoHeightHD", 720)
                    .put("pictureWidth", 1080).put("pictureHeight", 720).put("videoBitRate", 1000)
                    .put("videoBitRate4g", 2000).put("maxVideoLength", 120000).put("ads", 0).put("adsType", 0)
                    .put("minVersion", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Port 0 takes a free port.
     */
    public void start(int port) throws IOException {
        mFolder.mkdirs();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/functions/", this::functions);
        mServer.createContext("/", this::file);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "replacement-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public String functionsUrl() {
        return url() + "functions/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public synchronized User addUser(String phone, String pass) {
        User user = new User(users.size() + 1, phone, pass);
        users.put(phone, user);
        return user;
    }

    private void functions(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String name = exchange.getRequestURI().getPath().substring("/functions/".length());
        JSONObject answer;
        try {
            synchronized (this) {
                answer = dispatch(name, q, userOf(q));
            }
        } catch (JSONException e) {
            answer = status("bad request");
        }
        send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json");
    }

    /**
     * One case per request name the app sends; user is null when the cookie is unknown.
     */
    private JSONObject dispatch(String name, Map<String, String> q, User user) throws JSONException {
        switch (name) {
            case Const.request.LOGIN_USER:
                return loginUser(q);
            default:
                return status("unknown request");
        }
    }

    private JSONObject loginUser(Map<String, String> q) throws JSONException {
        User user = users.get(q.get(Const.parameters.PHONE_NUMBER));
        if (user == null) {
            return status("not registered");
        } else if (!user.pass.equals(q.get(Const.user.PASSWORD))) {
            return status("wrong password");
        } else if (user.blocked) {
            return status("blocked");
        } else if (user.disabled) {
            return status("disabled service");
        } else if (user.uuid != null && !user.uuid.equals(q.get(Const.parameters.UUID))) {
            return status("sim changed");
        }
        user.uuid = q.get(Const.parameters.UUID);
        user.cookie = UUID.randomUUID().toString();
        File live = new File(mFolder, "live");
        live.mkdirs();
        JSONObject appSettings = new JSONObject(settings.toString()).put("functionsUrl", functionsUrl())
                .put("baseDomain", url()).put("rtmpUrl", live.getAbsolutePath() + "/");
        return ok(new JSONObject().put("user", userJson(user)).put("settings", appSettings)
                .put(Const.parameters.COOKIE, user.cookie));
    }

    private JSONObject userJson(User user) throws JSONException {
        JSONObject json = usage(user);
        return json.put(Const.user.USER_ID, user.id).put(Const.user.USER_NAME, user.name)
                .put(Const.user.PHONE_NUMBER, user.phone).put(Const.user.USER_LEVEL, user.level)
                .put(Const.user.IS_ORANGE, user.orange);
    }

    /**
     * Counts the user's media and the bytes of their files in the folder.
     */
    JSONObject usage(User user) throws JSONException {
        int videos = 0;
        int pictures = 0;
        long bytes = 0;
        for (JSONObject item : media.values()) {
            if (user.phone.equals(item.optString(Const.myVideos.CREATOR_PHONE))) {
                boolean picture = item.optBoolean(Const.myVideos.IS_PICTURE);
                String id = item.optString(Const.myVideos.MEDIA_ID);
                bytes += new File(mFolder, picture ? "pictures/" + id + ".jpg" : "videos/" + id + ".mp4").length();
                if (picture) {
                    pictures++;
                } else {
                    videos++;
                }
            }
        }
        return new JSONObject().put(Const.usage.TOTAL_USAGE, (int) (bytes * 100 / user.quota))
                .put(Const.usage.TOTAL_VIDEOS, videos).put(Const.usage.TOTAL_PICTURES, pictures);
    }

    private User userOf(Map<String, String> q) {
        String cookie = q.get(Const.parameters.COOKIE);
        for (User user : users.values()) {
            if (cookie != null && cookie.equals(user.cookie)) {
                return user;
            }
        }
        return null;
    }

    static JSONObject status(String status) {
        try {
            return new JSONObject().put(Const.parameters.STATUS, status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject ok(Object data) throws JSONException {
        return status(Const.parameters.OK).put(Const.parameters.DATA, data);
    }

    /**
     * Files of the folder, by their path under url().
     */
    private void file(HttpExchange exchange) throws IOException {
        File file = new File(mFolder, URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8"));
        if (!file.getCanonicalPath().startsWith(mFolder.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(exchange, 200, Files.readAllBytes(file.toPath()), type == null ? "application/octet-stream" : type);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equal = pair.indexOf('=');
                if (equal > 0) {
                    q.put(pair.substring(0, equal), URLDecoder.decode(pair.substring(equal + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Args: folder, port (0 = free), then the phone number and password of an account to create.
     */
    public static void main(String[] args) throws Exception {
        ReplacementServer server = new ReplacementServer(new File(args[0]));
        server.start(Integer.parseInt(args[1]));
        if (args.length > 3) {
            server.addUser(args[2], args[3]);
        }
        System.out.println("Replacement server at " + server.url() + " (functions URL " + server.functionsUrl() + ")");
        Thread.currentThread().join();
    }
}
