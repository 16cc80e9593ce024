/*
 * Checks that Const.Url builds its addresses from the login settings stored through
 * ApplicationSettings, and uses its built-in defaults when nothing is stored. It also checks that
 * UrlGenerator percent-encodes query values. Each stage stores a new settings object and then
 * reads URLs back.
 */
package com.torvotia.api;

import android.content.Context;

import com.torvotia.settings.ApplicationSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConstUrlTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Wraps the given JSON in a login payload with a cookie and an empty user, so only the
     * settings object changes between stages.
     */
    private void storeSettings(String settings) throws Exception {
        ApplicationSettings.getInstance(mContext).storeLogin(new JSONObject(
                "{\"cookie\":\"c\",\"user\":{},\"settings\":" + settings + "}"));
    }

    @Test
    public void urlsFollowTheSettingsAndFallBack() throws Exception {
        // Nothing stored: Const's own defaults.
        assertEquals("https://functions.example/videocloudsecure/videocloud.svc/", Const.Url.getFunctionsUrl(mContext));
        assertEquals("https://media.example/upload/uploadthumb.php", Const.Url.getUploadThumbUrl(mContext));
        // The default stream address joins a fixed rtmp base, "mp4:" and the media id.
        assertEquals("rtmp://203.0.113.10/videocloud/mp4:7", Const.Url.getStreamVideoUrl(mContext, "7"));

        storeSettings("{\"functionsStartUrl\":\"http://127.0.0.1:1/start/\",\"baseDomain\":\"http://127.0.0.1:1/\","
                + "\"rtmpUrl\":\"/srv/live/\"}");
        assertEquals("http://127.0.0.1:1/start/", Const.Url.getFunctionsUrl(mContext));
        // A null domain falls back to the stored baseDomain, so id "7" becomes pictures/7-low.jpg
        // there; the next line shows that a domain passed in wins over the stored one.
        assertEquals("http://127.0.0.1:1/pictures/7-low.jpg", Const.Url.getViewPictureUrlLow(mContext, null, "7"));
        assertEquals("http://127.0.0.1:2/thumb/7.jpg", Const.Url.getViewThumbUrl(mContext, "http://127.0.0.1:2/", "7"));
        assertEquals("/srv/live/7", Const.Url.getStreamVideoUrl(mContext, "7"));

        // With functionsUrl stored, UrlGenerator starts from it and appends the request name as
        // the path.
        storeSettings("{\"functionsUrl\":\"http://127.0.0.1:1/functions/\"}");
        UrlGenerator url = new UrlGenerator(mContext, Const.request.LOGIN_USER, Const.parameters.PHONE_NUMBER, "+1 555");
        url.append(Const.parameters.VIDEO_TITLE, "Tom & Ann=1");
        // Values are percent-encoded ("+" as %2B, space as %20, "&" as %26, "=" as %3D), so "Tom &
        // Ann=1" becomes Tom%20%26%20Ann%3D1, and each pair follows "?" or "&".
        assertEquals("http://127.0.0.1:1/functions/loginUser?phoneNumber=%2B1%20555&" + Const.parameters.VIDEO_TITLE
                + "=Tom%20%26%20Ann%3D1", url.getUrl());
    }
}
