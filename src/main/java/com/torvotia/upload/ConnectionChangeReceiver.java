package com.torvotia.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hears the system's connectivity change and passes it on inside the app.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public static String INTERNET_STATUS_CHANGE = "internet_status_change";

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(INTERNET_STATUS_CHANGE));
    }
}
