/*
 * Wraps the private SharedPreferences file application_settings. storeLogin copies a login answer
 * into it, and the getters read single keys back with fixed defaults; the int getters expect the
 * server to have sent those keys as JSON integers. getInstance builds a new wrapper on each call,
 * and all of them use the same file. The static methods only show toasts.
 */
package com.torvotia.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.torvotia.R;
import com.torvotia.api.Const;
import com.torvotia.api.models.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The settings the server gave at the last login, and the user it logged in. Defaults are the
 * values CameraProperties starts from; unset URLs are null so that Const.Url falls back.
 */
public class ApplicationSettings {

    private static final String CURRENT_USER = "currentUser";

    private final SharedPreferences mPreferences;

    private ApplicationSettings(Context context) {
        mPreferences = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
    }

    public static ApplicationSettings getInstance(Context context) {
        // Returns a new wrapper on each call; every wrapper reads and writes the same preferences
        // file.
        return new ApplicationSettings(context);
    }

    /**
     * Keeps the "settings" object, the "cookie" and the "user" of a login answer's data.
     */
    public void storeLogin(JSONObject data) throws JSONException {
        SharedPreferences.Editor editor = mPreferences.edit();
        // The edits are only applied at the end, so a missing settings, cookie or user field
        // throws before anything is stored.
        JSONObject settings = data.getJSONObject("settings");
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = settings.get(key);
            // org.json gives whole numbers that fit as Integer, so {"videoWidth":1280} is stored
            // with putInt, while a string, a Long, a Double or true is stored in its string form,
            // such as "true".
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.putString(Const.parameters.COOKIE, data.getString(Const.parameters.COOKIE));
        editor.putString(CURRENT_USER, data.getJSONObject("user").toString()).apply();
    }

    public void setFunctionsUrl(String url) {
        // The next storeLogin overwrites this only if the server's settings carry functionsUrl.
        mPreferences.edit().putString("functionsUrl", url).apply();
    }

    public String getFunctionsUrl() {
        return mPreferences.getString("functionsUrl", null);
    }

    public String getFunctionsStartUrl() {
        return mPreferences.getString("functionsStartUrl", null);
    }

    public String getBaseDomain() {
        return mPreferences.getString("baseDomain", null);
    }

    public String getRtmpUrl() {
        return mPreferences.getString("rtmpUrl", null);
    }

    /**
     * Sent with every request so that the server knows the user; null before the first login.
     */
    public String getCookie() {
        // storeLogin writes this under Const.parameters.COOKIE, the same key read here.
        return mPreferences.getString(Const.parameters.COOKIE, null);
    }

    public User getCurrentUser() {
        try {
            String user = mPreferences.getString(CURRENT_USER, null);
            // Returns null both when no login was stored and when the stored text fails to parse
            // into a User.
            return user == null ? null : new User(new JSONObject(user));
        } catch (JSONException e) {
            return null;
        }
    }

    public int getVideoWidth() {
        // The defaults, 768 by 432 here and 1280 by 720 for HD, are both 16:9.
        return mPreferences.getInt("videoWidth", 768);
    }

    public int getVideoHeight() {
        return mPreferences.getInt("videoHeight", 432);
    }

    public int getVideoWidthHD() {
        return mPreferences.getInt("videoWidthHD", 1280);
    }

    public int getVideoHeightHD() {
        return mPreferences.getInt("videoHeightHD", 720);
    }

    public int getPictureWidth() {
        return mPreferences.getInt("pictureWidth", 1080);
    }

    public int getPictureHeight() {
        return mPreferences.getInt("pictureHeight", 720);
    }

    /**
     * In kbit/s: CameraProperties multiplies by 1000.
     */
    public int getVideoBitRate() {
        return mPreferences.getInt("videoBitRate", 1000);
    }

    public int getVideoBitRate4g() {
        // Defaults to twice the plain bit rate's default.
        return mPreferences.getInt("videoBitRate4g", 2000);
    }

    /**
     * In milliseconds.
     */
    public int getMaxVideoLength() {
        // The default of 120000 ms is two minutes.
        return mPreferences.getInt("maxVideoLength", 120000);
    }

    public int getAds() {
        return mPreferences.getInt("ads", 0);
    }

    public int getAdsType() {
        return mPreferences.getInt("adsType", 0);
    }

    /**
     * Tells the user to update when the server asks for a newer version than this one.
     */
    public void validateVersion(Context context) {
        try {
            // For example, versionCode 12 with a stored minVersion of 15 shows the toast, while
            // with no minVersion stored the minimum is 0 and nothing shows. The app keeps running
            // either way.
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (version < mPreferences.getInt("minVersion", 0)) {
                Toast.makeText(context, R.string.update_required, Toast.LENGTH_LONG).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * These three methods only show a toast; they change no stored setting.
     */
    public static void onUserBlocked(Context context) {
        Toast.makeText(context, R.string.user_blocked, Toast.LENGTH_LONG).show();
    }

    public static void onChangeSim(Context context) {
        Toast.makeText(context, R.string.sim_changed, Toast.LENGTH_LONG).show();
    }

    public static void onUserDisabledService(Context context) {
        Toast.makeText(context, R.string.service_disabled, Toast.LENGTH_LONG).show();
    }

    /**
     * Warns when the phone is on a 2G data connection, too slow for live video.
     */
    public static void checkSlowConnection(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or Wi-Fi and other non-mobile types, end here without a toast.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return;
        }
        // Only these five mobile subtypes trigger the warning; 3G, LTE and any other subtype fall
        // to the default and stay silent.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                Toast.makeText(context, R.string.slow_connection, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
