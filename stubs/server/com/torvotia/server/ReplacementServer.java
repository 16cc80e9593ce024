package com.torvotia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvotia.api.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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
        /**
         * The push token the device last sent; this server never pushes by itself.
         */
        public String token;

        User(int id, String phone, String pass) {
            this.id = id;
            this.phone = phone;
            this.pass = pass;
            this.name = phone;
        }
    }

    public static class Group {
        public final int id;
        public String title;
        public final List<User> members = new ArrayList<User>();
        /**
         * videoIDs in the order they were sent to the group.
         */
        public final List<String> media = new ArrayList<String>();
        long active;

        Group(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    // Orders the groups by their last activity.
    private long mClock;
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
        mServer.createContext("/upload/", this::upload);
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

    /**
     * The app has no screen that creates groups; tests and the start make them here.
     */
    public synchronized Group addGroup(String title, User... members) {
        Group group = new Group(groups.size() + 1, title);
        group.members.addAll(Arrays.asList(members));
        group.active = ++mClock;
        groups.put(group.id, group);
        return group;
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
            case Const.request.SYNC_CONTACTS:
                return syncContacts(q, user);
            case Const.request.SET_TOKEN:
                return setAndroidToken(q, user);
            case Const.request.CREATE_VIDEO:
                return createVideo(q, user);
            case Const.request.SET_VIDEO_READY:
                return setVideoReady(q, user);
            case Const.request.GET_MY_GROUPS_BY_LAST_ACTIVE:
                return getMyGroups(user);
            case Const.request.GET_GROUP_VIDEOS_BY_SENT_DATE:
                return getGroupVideos(q, user);
            case Const.request.SET_VIDEOS_GROUPS:
                return setVideosGroups(q, user);
            case Const.request.REMOVE_VIDEO_FROM_GROUP:
                return removeVideoGroup(q, user);
            case Const.request.GET_MY_VIDEOS:
                return getMyVideosById(q, user);
            case Const.request.UPDATE_VIDEO:
                return updateVideo(q, user);
            case Const.request.REMOVE_VIDEO:
                return removeVideo(q, user);
            case Const.request.GET_TOTAL_USAGE:
                return user == null ? status("not logged in") : ok(usage(user));
            default:
                return status("unknown request");
        }
    }

    private JSONObject getMyGroups(User user) throws JSONException {
        List<Group> mine = new ArrayList<Group>();
        for (Group group : groups.values()) {
            if (group.members.contains(user)) {
                mine.add(group);
            }
        }
        Collections.sort(mine, new Comparator<Group>() {
            @Override
            public int compare(Group a, Group b) {
                return Long.compare(b.active, a.active);
            }
        });
        JSONArray list = new JSONArray();
        for (Group group : mine) {
            list.put(groupJson(group));
        }
        return ok(list);
    }

    /**
     * Media deleted by their owner drop out of every group.
     */
    private JSONObject groupJson(Group group) throws JSONException {
        group.media.retainAll(media.keySet());
        int pictures = 0;
        for (String id : group.media) {
            pictures += media.get(id).optBoolean(Const.myVideos.IS_PICTURE) ? 1 : 0;
        }
        return new JSONObject().put(Const.GroupParams.GROUP_ID, group.id).put(Const.GroupParams.GROUP_TITLE, group.title)
                .put(Const.GroupParams.NUM_OF_VIDEOS, group.media.size() - pictures)
                .put(Const.GroupParams.NUM_OF_PICTURES, pictures);
    }

    private Group memberGroup(String groupId, User user) {
        Group group = groups.get(Integer.valueOf(groupId));
        return group != null && group.members.contains(user) ? group : null;
    }

    /**
     * The group's media, the last sent first.
     */
    private JSONObject getGroupVideos(Map<String, String> q, User user) throws JSONException {
        Group group = memberGroup(q.get(Const.parameters.GROUP_ID), user);
        if (group == null) {
            return status(Const.parameters.REMOVE_FROM_GROUP);
        }
        JSONObject json = groupJson(group);
        JSONArray list = new JSONArray();
        for (int i = group.media.size() - 1; i >= 0; i--) {
            list.put(media.get(group.media.get(i)));
        }
        return ok(json.put(Const.GroupParams.GROUP_VIDEOS, list));
    }

    /**
     * Sends every media to every group, or nothing when one is unknown.
     */
    private JSONObject setVideosGroups(Map<String, String> q, User user) throws JSONException {
        List<Group> targets = new ArrayList<Group>();
        for (String groupId : q.get(Const.parameters.GROUP_IDS).split(",")) {
            targets.add(memberGroup(groupId, user));
        }
        List<String> ids = Arrays.asList(q.get(Const.parameters.MEDIA_IDS).split(","));
        if (targets.contains(null) || !media.keySet().containsAll(ids)) {
            return status("unknown group or video");
        }
        for (Group group : targets) {
            group.media.removeAll(ids);
            group.media.addAll(ids);
            group.active = ++mClock;
        }
        return ok(new JSONObject());
    }

    private JSONObject removeVideoGroup(Map<String, String> q, User user) throws JSONException {
        Group group = memberGroup(q.get(Const.parameters.GROUP_ID), user);
        if (group == null) {
            return status(Const.parameters.REMOVE_FROM_GROUP);
        }
        group.media.remove(q.get(Const.parameters.MEDIA_ID));
        return ok(new JSONObject());
    }

    private JSONObject setAndroidToken(Map<String, String> q, User user) {
        if (user == null) {
            return status("not logged in");
        }
        user.token = q.get(Const.parameters.TOKEN_ID);
        return status(Const.parameters.OK);
    }

    /**
     * Which of the sent numbers (comma-separated) belong to accounts.
     */
    private JSONObject syncContacts(Map<String, String> q, User user) throws JSONException {
        if (user == null) {
            return status("not logged in");
        }
        JSONArray registered = new JSONArray();
        for (String phone : q.get(Const.parameters.PHONE_NUMBERS).split(",")) {
            if (users.containsKey(phone)) {
                registered.put(phone);
            }
        }
        return ok(new JSONObject().put(Const.parameters.PHONE_NUMBERS, registered));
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
        return usage(user).put(Const.user.USER_ID, user.id).put(Const.user.USER_NAME, user.name)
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

    /**
     * A new video or picture of the user, listed from now on; its files follow through upload/.
     * Its number follows the highest one held.
     */
    private JSONObject createVideo(Map<String, String> q, User user) throws JSONException {
        if (user == null) {
            return status("not logged in");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        String length = q.get(Const.parameters.VIDEO_LENGTH);
        int number = 1;
        for (JSONObject item : media.values()) {
            number = Math.max(number, item.optInt(Const.myVideos.ID) + 1);
        }
        media.put(id, new JSONObject().put(Const.myVideos.ID, number).put(Const.myVideos.MEDIA_ID, id)
                .put(Const.myVideos.CREATOR_PHONE, user.phone).put(Const.myVideos.USER_NAME, user.name)
                .put(Const.myVideos.CREATEOR_ID, user.id).put(Const.myVideos.DATE_CREATED, System.currentTimeMillis())
                .put(Const.myVideos.IS_PICTURE, Boolean.parseBoolean(q.get(Const.parameters.IS_PICTURE)))
                .put(Const.myVideos.ORIENTATION, Boolean.parseBoolean(q.get(Const.parameters.ORIENTATION)))
                .put(Const.myVideos.LENGTH, length == null ? 0 : Integer.parseInt(length))
                .put(Const.myVideos.TITLE, q.get(Const.parameters.VIDEO_TITLE)).put(Const.myVideos.BASE_DOMAIN, url())
                .put(Const.myVideos.COUNTRY, q.get(Const.myVideos.COUNTRY)).put(Const.myVideos.CITY, q.get(Const.myVideos.CITY))
                .put(Const.myVideos.LAT, q.get(Const.myVideos.LAT)).put(Const.myVideos.LON, q.get(Const.myVideos.LON))
                .put(Const.myVideos.STATE, 0));
        return ok(new JSONObject().put(Const.myVideos.MEDIA_ID, id));
    }

    /**
     * All files of the media are uploaded (state 1); a live video also tells its length here.
     */
    private JSONObject setVideoReady(Map<String, String> q, User user) throws JSONException {
        JSONObject item = media.get(q.get(Const.parameters.MEDIA_ID));
        if (user == null || item == null || !user.phone.equals(item.optString(Const.myVideos.CREATOR_PHONE))) {
            return status("not found");
        }
        if (q.containsKey(Const.parameters.VIDEO_LENGTH)) {
            item.put(Const.myVideos.LENGTH, Integer.parseInt(q.get(Const.parameters.VIDEO_LENGTH)));
        }
        // A live video was streamed (FLV) to the RTMP path live/<id>: served as it is as the video.
        File live = new File(mFolder, "live/" + q.get(Const.parameters.MEDIA_ID));
        new File(mFolder, "videos").mkdirs();
        live.renameTo(new File(mFolder, "videos/" + q.get(Const.parameters.MEDIA_ID) + ".mp4"));
        return ok(item.put(Const.myVideos.STATE, 1));
    }

    /**
     * POST upload/uploadvideo.php, uploadpicture.php or uploadthumb.php ?imgid=<videoID>, one
     * multipart file, kept where Const.Url serves it; a picture's thumbnail is its low variant.
     */
    private void upload(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring("/upload/".length());
        JSONObject item;
        synchronized (this) {
            item = media.get(query(exchange.getRequestURI().getRawQuery()).get("imgid"));
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String id = item == null ? "" : item.optString(Const.myVideos.MEDIA_ID);
        String[] paths = {};
        if (page.equals("uploadvideo.php")) {
            paths = new String[]{"videos/" + id + ".mp4"};
        } else if (page.equals("uploadpicture.php")) {
            paths = new String[]{"pictures/" + id + ".jpg"};
        } else if (page.equals("uploadthumb.php")) {
            paths = item != null && item.optBoolean(Const.myVideos.IS_PICTURE)
                    ? new String[]{"thumb/" + id + ".jpg", "pictures/" + id + "-low.jpg"} : new String[]{"thumb/" + id + ".jpg"};
        }
        if (item == null || paths.length == 0) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        String text = new String(body, "ISO-8859-1");
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
        byte[] file = Arrays.copyOfRange(body, text.indexOf("\r\n\r\n") + 4, text.lastIndexOf("\r\n--" + boundary));
        for (String path : paths) {
            File target = new File(mFolder, path);
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), file);
        }
        send(exchange, 200, status(Const.parameters.OK).toString().getBytes("UTF-8"), "application/json");
    }

    /**
     * The user's media from the given id on (all for 0), newest first, with the usage totals.
     */
    private JSONObject getMyVideosById(Map<String, String> q, User user) throws JSONException {
        if (user == null) {
            return status("not logged in");
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject item : media.values()) {
            if (user.phone.equals(item.optString(Const.myVideos.CREATOR_PHONE))
                    && item.optInt(Const.myVideos.ID) >= Integer.parseInt(q.get(Const.parameters.MEDIA_ID))) {
                mine.add(item);
            }
        }
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt(Const.myVideos.ID) - a.optInt(Const.myVideos.ID);
            }
        });
        return ok(usage(user).put(Const.parameters.LAST_VIDEOS, new JSONArray(mine)));
    }

    /**
     * The media's creator renames it.
     */
    private JSONObject updateVideo(Map<String, String> q, User user) throws JSONException {
        JSONObject item = media.get(q.get(Const.parameters.MEDIA_ID));
        if (user == null || item == null || !user.phone.equals(item.optString(Const.myVideos.CREATOR_PHONE))) {
            return status("not found");
        }
        return ok(item.put(Const.myVideos.TITLE, q.get(Const.parameters.VIDEO_TITLE)));
    }

    /**
     * The media's creator removes it, with its files.
     */
    private JSONObject removeVideo(Map<String, String> q, User user) throws JSONException {
        String id = q.get(Const.parameters.MEDIA_ID);
        JSONObject item = media.get(id);
        if (user == null || item == null || !user.phone.equals(item.optString(Const.myVideos.CREATOR_PHONE))) {
            return status("not found");
        }
        media.remove(id);
        for (String path : new String[]{"videos/" + id + ".mp4", "thumb/" + id + ".jpg", "pictures/" + id + ".jpg", "pictures/" + id + "-low.jpg"}) {
            new File(mFolder, path).delete();
        }
        return status(Const.parameters.OK);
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
