package com.torvotia.push_notifications;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Hands push messages to the bound MainActivity. The messages it sends back are dropped yet.
 */
public class GcmIntentService extends Service {

    private final Messenger mMessenger = new Messenger(new Handler());

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
