/*
 * Collects the app's shared constants: request parameter keys, server function names, field keys,
 * font asset paths, content types, and a few mutable static fields that act as shared UI state.
 * Image-loader options and a target image size are built on first request, cached in static fields
 * and returned again on later calls. The Url class builds server, media, upload and streaming
 * addresses, preferring values stored in ApplicationSettings and falling back to built-in defaults
 * when those are null or empty. Every Url method that reads settings needs a Context to reach the
 * ApplicationSettings instance.
 */
package com.torvotia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.VideoView;

import com.torvotia.settings.ApplicationSettings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Constants class.
 */
public class Const {

    //Private variables for the singleton
    private static DisplayImageOptions _imageOptions = null;
    private static ImageSize _imageSize = null;

    /**
     * The first call builds the options and stores them in _imageOptions; later calls return that
     * same object, so every caller shares one configuration. Memory and disc caching are on, and
     * RGB_565 bitmaps use 2 bytes per pixel instead of 4, at the cost of dropping alpha.
     */
    public static DisplayImageOptions getImageOptions()
    {
        if (_imageOptions != null)
        {
            return _imageOptions;
        }
        else
        {
            // FadeInBitmapDisplayer takes its duration in milliseconds, so loaded images fade in
            // over 800 ms.
            _imageOptions = new DisplayImageOptions.Builder()
                    .displayer(new FadeInBitmapDisplayer(800))
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        return _imageOptions;
    }

    /**
     * Uses the same cache-on-first-call pattern as getImageOptions and returns a shared 50 by 50
     * size object.
     */
    public static ImageSize getImageSize()
    {
        if (_imageSize != null)
        {
            return _imageSize;
        }
        else
        {
            _imageSize = new ImageSize(50, 50);
        }

        return _imageSize;
    }

    /**
     * Request parameters.
     */
    public final static class parameters {
        public final static String PHONE_NUMBER = "phoneNumber";
        public final static String PHONE_NUMBERS = "phoneNumbers";
        public final static String USER_NAME = "userName";
        public final static String COUNTRY = "country";
        public final static String GROUP_TITLE = "groupTitle";
        public final static String GROUP_ID = "groupID";
        public final static String TOKEN_ID = "tokenID";
        /**
         * The key sent is "videoID", so renaming the constant leaves requests unchanged, while
         * editing the value changes what is sent.
         */
        public final static String MEDIA_ID = "videoID";
        public final static String MEDIA_IDS = "videoIDs";
        public final static String LAST_VIDEOS = "lastVideos";
        public final static String GROUP_IDS = "groupIDs";
        public final static String DATA = "data";
        public final static String USER_ID = "userId";
        public static final String PLATFORM = "platform";
        public static final String AND1_0 = "AND1.0";
        public static final String COOKIE = "cookie";
        /**
         * CHANGE_GROUP_TITLE and VIDEO_TITLE both hold "title", so either constant produces the
         * same key.
         */
        public static final String CHANGE_GROUP_TITLE = "title";
        /**
         * Unlike the identifier-style keys around it, this holds a phrase with a space, as do OK
         * and REMOVE_FROM_GROUP.
         */
        public static final String LIMIT_REACHED = "limit reached";
        public static final String OFFSET = "offset";
        public static final String VIDEO_TITLE = "title";
        public static final String VIDEO_LENGTH = "length";
        public static final String ORIENTATION = "orientation";
        public static final String AMOUNT = "amount";
        public static final String IS_HD = "isHD";
        public static final String IS_PICTURE = "isPicture";
        public static final String OK = "OK";
        public static final String DATA_SIGNATURE = "dataSignature";
        public static final String STATUS = "status";
        public static final String REMOVE_FROM_GROUP = "not in group";
        public static final String VERIFY_CODE = "verifyCode";
        public static final String ACTION = "action";
        public static final String NAME = "name";
        public static final String UUID = "uuid";
    }

    /**
     * Http request suffixes.
     */
    public final static class request {
        /**
         * UrlGenerator appends each value unchanged to getFunctionsUrl's result, so with the
         * default address "loginUser" becomes FUNCTIONS_URL + "loginUser"; each value must match
         * the function path exactly.
         */
        public final static String REGISTER_USER = "registerUser";
        public final static String LOGIN_USER = "loginUser";
        public final static String GET_PHONE_NUMBER_FROM_HEADER = "getPhoneNumberFromHeader";
        public final static String GET_MY_GROUPS = "getMyGroups";
        public final static String GET_GROUP_VIDEOS_BY_SENT_DATE = "getGroupVideosBySentDate";
        public final static String SET_VIDEOS_GROUPS = "setVideosGroups";
        public final static String GET_NOTIFICATIONS = "getNotifications";
        public final static String REMOVE_VIDEO = "removeVideo";
        public final static String UPDATE_VIDEO = "updateVideo";
        public final static String DELETE_GROUP = "deleteGroup";
        public final static String UPDATE_GROUP = "updateGroup";
        public final static String GET_GROUP_MEMBERS = "getGroupMembers";
        public final static String LEAVE_GROUP = "leaveGroup";
        public final static String MAKE_ADMIN = "setGroupAdmin";
        public final static String REMOVE_VIDEO_FROM_GROUP = "removeVideoGroup";
        public final static String DELETE_USER = "deleteUser";
        public final static String CREATE_VIDEO = "createVideo";
        public final static String ADD_ORANGE_SERVER = "registerOrangePremium";
        public final static String SET_VIDEO_READY = "setVideoReady";
        public final static String CREATE_GROUP = "createGroup";
        public final static String GET_MY_VIDEOS = "getMyVideosById";
        public final static String GET_MY_GROUPS_NEW = "getMyGroupsNew";
        public final static String GET_MY_GROUPS_BY_LAST_ACTIVE = "getMyGroupsByActiveDate";
        public final static String UPDATE_USER = "updateUser";
        public final static String SET_GROUP_TITLE = "setGroupTitle";
        public final static String SET_TOKEN = "setAndroidToken";
        public final static String GET_GROUP_VIDEOS_PLUS = "getGroupVideosPlus";
        public final static String Get_NEWEST_GROUP = "isNewestGroup";
        public final static String GET_APP_SETTINGS = "getAppSettings";
        public final static String GET_TOTAL_USAGE = "getTotalUsage";;

        public final static String REGISTER_ORANGE_USER = "registerOrangeNetworkUser";
        public final static String SYNC_CONTACTS = "syncContacts";

    }

    /**
     * Url Constants.
     */
    public final static class Url {
        /**
         * Ends with "/" so that function names from the request class can be concatenated
         * directly.
         */
        private final static String FUNCTIONS_URL = "https://functions.example/videocloudsecure/videocloud.svc/";
        private final static String START_XML_URL = "http://media.example/startxml.xml";
        private final static String FACEBOOK_POST_SUFFIX = "social/fb.php";
        /**
         * Default base domain; it ends with "/" because every media and upload suffix below is
         * appended without a separator.
         */
        private final static String MEDIA_URL = "https://media.example/";
        /**
         * Ends with "mp4:" so that getStreamVideoUrl only has to append the video id.
         */
        private final static String RTMP_URL = "rtmp://203.0.113.10/videocloud/mp4:";
        private final static String UPLOAD_SUFFIX_VIDEOS = "upload/uploadvideo.php";
        private final static String UPLOAD_SUFFIX_THUMBS = "upload/uploadthumb.php";
        private final static String UPLOAD_SUFFIX_PICTURES = "upload/uploadpicture.php";
        private final static String FACEBOOK_IMAGE_POST_SUFFIX = "social/fb_image.php";


        private final static String MEDIA_SUFFIX_VIDEOS = "videos/";
        private final static String MEDIA_SUFFIX_THUMBS = "thumb/";
        private final static String MEDIA_SUFFIX_PICTURES = "pictures/";

        /**
         * Uses the caller's domain if it is non-empty, otherwise the domain stored in settings,
         * otherwise MEDIA_URL. For example, null with an empty stored value yields MEDIA_URL. The
         * result is joined directly to a suffix, so any supplied or stored domain must end with
         * "/".
         */
        private static String getBaseDomain(Context context,  String baseDomain) {
            // If there was no base domain, search for it in the application settings
            if (baseDomain == null || baseDomain.equals("")) {
                // An empty string from settings is treated the same as null by the check below.
                baseDomain = ApplicationSettings.getInstance(context).getBaseDomain();

                // In case we didn't find it in the application settings use the default
                if (baseDomain == null || baseDomain.equals("")) {
                    baseDomain = MEDIA_URL;
                }
            }

            return baseDomain;
        }

        // Get the functions URL:
        // 1. from the application settings
        // 2. if missing, the functions start URL from the application settings
        // 3. or return the default URL
        public static String getFunctionsUrl(Context context) {
            // Each fallback is tried only after the previous value turns out null or empty, so an
            // empty stored functions URL still reaches the start URL and then the default.
            String ret = ApplicationSettings.getInstance(context).getFunctionsUrl();
            if (ret == null || ret.equals("")) {
                ret = ApplicationSettings.getInstance(context).getFunctionsStartUrl();
            }
            if (ret == null || ret.equals("")) {
                ret = FUNCTIONS_URL;
            }
            return ret;
        }

        /**
         * Unlike the other addresses, this one is fixed: it ignores settings and needs no Context.
         */
        public static String getStartXmlUrl() {
            return START_XML_URL;
        }

        /**
         * For example, a null baseDomain, no stored domain and id "abc" give MEDIA_URL +
         * "videos/abc.mp4".
         */
        public static String getViewVideoUrl(Context context, String baseDomain, String videoId) {
            
        	return getBaseDomain(context, baseDomain) + MEDIA_SUFFIX_VIDEOS + videoId + ".mp4";
        }

        /**
         * Full-size pictures go under the "pictures/" folder with a ".jpg" extension.
         */
        public static String getViewPictureUrl(Context context, String baseDomain, String pictureId) {
        	return getBaseDomain(context, baseDomain) + MEDIA_SUFFIX_PICTURES + pictureId + ".jpg";
        }

        /**
         * Same folder as getViewPictureUrl, but "-low" is inserted before the extension, so id
         * "abc" maps to "pictures/abc-low.jpg".
         */
        public static String getViewPictureUrlLow(Context context, String baseDomain, String pictureId) {
            return getBaseDomain(context, baseDomain) + MEDIA_SUFFIX_PICTURES + pictureId + "-low.jpg";
        }

        /**
         * Thumbnails use the "thumb/" folder and the same ".jpg" extension as pictures.
         */
        public static String getViewThumbUrl(Context context, String baseDomain, String thumbId) {
        	return  getBaseDomain(context, baseDomain) + MEDIA_SUFFIX_THUMBS + thumbId + ".jpg";
        }

        /**
         * Passing null means uploads never use a per-item domain, only the stored base domain or
         * MEDIA_URL.
         */
        public static String getUploadVideoUrl(Context context) {
            return getBaseDomain(context, null) + UPLOAD_SUFFIX_VIDEOS;
        }

        /**
         * Streaming ignores the base domain and uses its own stored RTMP address. No extension is
         * added, unlike the ".mp4" on view URLs; the id is appended directly to either the stored
         * address or RTMP_URL.
         */
        public static String getStreamVideoUrl(Context context, String videoId) {
            String url = ApplicationSettings.getInstance(context).getRtmpUrl();
            if (url == null || url.equals("")) {
                return RTMP_URL + videoId;
            } else {
                return  url + videoId;
            }
        }

        /**
         * Picture uploads resolve their domain the same way as video uploads.
         */
        public static String getUploadPictureUrl(Context context) {
            return getBaseDomain(context, null) + UPLOAD_SUFFIX_PICTURES;
        }

        /**
         * Posting URLs share the stored base domain or MEDIA_URL with the upload endpoints.
         */
        public static String getFacebookPostUrl(Context context) {
            return getBaseDomain(context, null) + FACEBOOK_POST_SUFFIX;
        }

        public static String getFacebookImagePostUrl(Context context) {
            return getBaseDomain(context, null) + FACEBOOK_IMAGE_POST_SUFFIX;
        }

        /**
         * Thumbnail uploads follow the same domain rule as the other upload methods.
         */
        public static String getUploadThumbUrl(Context context) {
            return getBaseDomain(context, null) + UPLOAD_SUFFIX_THUMBS;
        }
    }

    /////////////////////////////////
    //        Data members         //
    /////////////////////////////////

    /**
     * Types for fragment change.
     */
    public final static class fragmentState {
        /**
         * Mutable and shared across the whole process; it holds PHONE or CODE, and since an unset
         * int is 0 it reads as PHONE until assigned.
         */
        public static int state; //0 - phone number, 1 - code
        /**
         * PHONE and CODE reuse the values 0 and 1 that ADD and REPLACE also use, so an int alone
         * does not tell which group it came from.
         */
        public final static int PHONE = 0;
        public final static int CODE = 1;

        //Types for fragment change
        public final static int ADD = 0;
        /**
         * REMOVE (2) has no counterpart among the state values, unlike ADD and REPLACE.
         */
        public final static int REPLACE = 1;
        public final static int REMOVE = 2;

    }

    /**
     * LoginResonce value.
     */
    public final static class register {
        public static final String VERIFY_SENT = "VERIFY SENT";
    }

    /**
     * Font names.
     */
    public final static class fontName {
        /**
         * Asset paths are case-sensitive, so the upper-case DS-DIGIT.TTF name must match the
         * stored file exactly.
         */
        public final static String DROID_SANS = "fonts/DroidSans.ttf";
        public final static String DROID_SANS_BOLD = "fonts/DroidSans-Bold.ttf";
        public final static String DS_DIGIT = "fonts/DS-DIGIT.TTF";
    }

    /**
     * Content type.
     */
    public final static class contentType {
        public final static String VIDEO = "video/mp4";
        public final static String IMAGE = "image/jpeg";
        /**
         * Thumbnails are sent with the same JPEG type as pictures, so THUMB and IMAGE are
         * interchangeable.
         */
        public final static String THUMB = "image/jpeg";
    }

    /**
     * For fill video list container.
     */
    public final static class myVideosInit {
        /**
         * Both counts stay null until something assigns them, so readers must handle null; as
         * statics they keep their values for the life of the process.
         */
        public static String sVideoCount = null;
        public static String sPictureCount = null;
    }

    /**
     * My videos fragment controller.
     */
    public final static class ControllerUtil {
        public final static int sIsMyVideos = 0;
        public final static int sIsMyGroups = 1;
        /**
         * sNone is -1, but sState below defaults to 0, which equals sIsMyVideos, so an unassigned
         * state reads as the videos screen rather than none.
         */
        public final static int sNone = -1;

        public static int sState;
    }

    /**
     * Utils for video view.
     */
    public final static class videoView {
        /**
         * These statics keep a playback position, a VideoView reference and a URL across screens
         * for as long as the process lives; sCurrentPosition starts at 0.
         */
        public static int sCurrentPosition; // Current movie position
        public static VideoView sVd;
        public static String sUrl;
    }
    
    /**
     * Keys for group data; GROUP_ID and USER_NAME hold the same strings as the matching entries in
     * parameters.
     */
    public final static class GroupParams {
    	public final static String GROUP_VIDEOS = "groupVideos";
    	public final static String GROUP_ADMIN = "groupAdmins";
    	public final static String GROUP_ID = "groupID";
    	public final static String IS_ADMIN = "isAdmin";
    	public final static String USER_NAME = "userName";
    	public final static String PHONE_NUMBER = "phoneNumber";
    	public final static String PHONE_NUMBER_INT = "phoneNumberInt";
    	public final static String GROUP_TITLE = "groupTitle";
    	public final static String BASE_DOMAIN = "baseDomain";
    	public final static String NUM_OF_VIDEOS = "numOfVideos";
    	public final static String NUM_OF_PICTURES = "numOfPictures";
    	public final static String VIDEO_ID = "videoID";
    	public final static String IS_PICTURE = "isPicture";
    	
    }
    
    public final static class user {
    	/**
    	 * This key is "userID", while parameters.USER_ID is "userId"; they differ in case, so the
    	 * two constants cannot be swapped.
    	 */
    	public final static String USER_ID = "userID";
    	public final static String USER_NAME = "userName";
    	public final static String USER_PASS = "userPass";
    	public final static String COUNTRY = "country";
    	public final static String HAS_SYNCED_CONTACTS = "hasSyncedContacts";
    	public final static String PHONE_NUMBER = "phoneNumber";
    	public final static String EMAIL = "email";
    	public final static String VERIFY = "verify";
    	public final static String USER_LEVEL = "userLevel";
    	public final static String TOTAL_USAGE = "totalUsage";
    	public final static String TOTAL_VIDEOS = "totalVideos";
    	public final static String TOTAL_PICTURES = "totalPictures";
    	public final static String IS_BLOCKED = "isBlocked";
    	public final static String REG_DATE = "regDate";
    	public final static String IOS_TOKEN = "iosToken";
    	public final static String IOS_BADGE = "iosBadge";
    	public final static String IS_ORANGE = "isOrange";
    	public final static String IS_CHANGED_PASSWORD = "isChangedPassword";
        public final static String IS_ORANGE_SUBSCRIBED = "isOrangeSubscriber";
        public final static String IS_ADMIN = "isAdmin";
    	public final static String PASSWORD = "password";
    }
    
    /**
     * Field keys for media entries; MEDIA_ID holds "videoID", the same string as
     * parameters.MEDIA_ID and GroupParams.VIDEO_ID.
     */
    public final static class myVideos {
    	public final static String MEDIA_ID = "videoID";
    	public final static String USER_NAME = "userName";
    	public final static String DATE_CREATED = "dateCreated";
    	public final static String TITLE = "title";
    	public final static String DESCRIPTION = "description";
    	public final static String IS_PICTURE = "isPicture";
    	public final static String LENGTH = "length";
    	/**
    	 * The key's spelling is "creatorID", whatever the constant name suggests.
    	 */
    	public final static String CREATEOR_ID = "creatorID";
    	public final static String TRANS_CODE = "transcode";
    	public final static String BASE_DOMAIN = "baseDomain";
    	public final static String TOTAL_VIEWS = "totalViews";
    	public final static String SENDER = "sender";
    	public final static String IS_HD = "isHD";
    	public final static String PHONE_NUMBER = "phoneNumber";
    	public final static String CREATOR_PHONE = "creatorPhone";
    	public final static String LAT = "lat";
    	public final static String LON = "lon";
    	public final static String COUNTRY = "country";
    	public final static String CITY = "city";
    	public final static String ORIENTATION = "orientation";
    	public final static String ADDRESS = "address";
    	public final static String STATE = "state";
    	public final static String ID = "id";
    }
    
    /**
     * The three keys repeat the TOTAL_USAGE, TOTAL_VIDEOS and TOTAL_PICTURES values from user, so
     * either class produces identical keys.
     */
    public final static class usage {
    	public final static String TOTAL_USAGE = "totalUsage";
    	public final static String TOTAL_VIDEOS = "totalVideos";
    	public final static String TOTAL_PICTURES = "totalPictures";
    }
}
