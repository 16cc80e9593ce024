package com.torvotia.push_notifications;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.settings.UserSettings;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Registers the device for push messages and tells the server its token, once per token.
 */
public class GcmHelper {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    // The token the server last took.
    private static final String SENT_TOKEN = "gcm_sent_token";

    private static GcmHelper gcmHelper = null;

    private GcmHelper() {

    }

    public static GcmHelper getInstance() {
        if (gcmHelper == null)
            gcmHelper = new GcmHelper();
        return gcmHelper;
    }

    public void activateGcm(Activity activity) {
        final Context context = activity.getApplicationContext();
        // Registering and sending block, so they run off the main thread, one start after another.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                    if (token.equals(UserSettings.getInstance().getSetting(context, SENT_TOKEN)))
                        return;
                    JSONObject response = ApiConnect.getInstance().httpGet(context,
                            new UrlGenerator(context, Const.request.SET_TOKEN, Const.parameters.TOKEN_ID, token));
                    // Kept only once the server took it, so a start before the login tries again next time.
                    if (response != null && Const.parameters.OK.equals(response.optString(Const.parameters.STATUS)))
                        UserSettings.getInstance().setSetting(context, SENT_TOKEN, token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
