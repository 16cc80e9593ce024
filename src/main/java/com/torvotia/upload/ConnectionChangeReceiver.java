package com.torvotia.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torvotia.database.DatabaseHelper;
import com.torvotia.utils.ConnectionUtil;

/**
 * Hears the system's connectivity change, passes it on inside the app and, once the connection
 * is back, uploads what waits.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public static String INTERNET_STATUS_CHANGE = "internet_status_change";

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(INTERNET_STATUS_CHANGE));
        if (ConnectionUtil.isNetworkConnected(context)) {
            // Tries used up while the connection was dropping count for nothing.
            DatabaseHelper databaseHelper = DatabaseHelper.create(context);
            databaseHelper.updateRetryToZero();
            databaseHelper.onDestroy();
            context.startService(new Intent(context, MediaUploadService.class));
        }
    }
}
