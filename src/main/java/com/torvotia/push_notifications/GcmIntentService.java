package com.torvotia.push_notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.torvotia.R;
import com.torvotia.api.Const;
import com.torvotia.api.models.Group;
import com.torvotia.app.main.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each push to the bound MainActivity. What the activity sends back, or what comes while
 * none is bound, goes to the status bar; the two silent kinds never do.
 */
public class GcmIntentService extends Service {

    private static final String CHANNEL_ID = "pushes";

    // MainActivity's Messenger from its bind intent; null while it is not bound.
    private Messenger mActivityMessenger;
    private int mNotificationId;

    // MainActivity sends back what its screen did not handle.
    private final Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showNotification((Notification) msg.getData().getSerializable("notification"));
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        mActivityMessenger = intent.getParcelableExtra("messenger");
        return mMessenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        mActivityMessenger = intent.getParcelableExtra("messenger");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mActivityMessenger = null;
        // The next bind then comes through onRebind with the new activity's Messenger.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new Notification(intent.getExtras());
        if (mActivityMessenger != null) {
            Bundle data = new Bundle();
            data.putSerializable("notification", notification);
            Message message = Message.obtain();
            message.setData(data);
            try {
                mActivityMessenger.send(message);
            } catch (RemoteException e) {
                showNotification(notification);
            }
        } else if (notification.getType() != Notification.NotificationType.REMOVE_VIDEO_GROUP
                && notification.getType() != Notification.NotificationType.REMOVED_FROM_GROUP) {
            showNotification(notification);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(Notification notification) {
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (notification.getType()) {
            case VIDEO_PROCESS_COMPLETED:
                // No mode: MainActivity opens on My Media, where the finished video is.
                break;
            case ADDED_TO_GROUP:
            case GROUP_DELETED:
            case REMOVED_FROM_GROUP:
                intent.putExtra(MainActivity.EXTRA_MODE, MainActivity.MODE_MY_GROUPS);
                break;
            default:
                try {
                    intent.putExtra(MainActivity.EXTRA_MODE, MainActivity.MODE_GROUP_VIDEOS)
                            .putExtra(MainActivity.EXTRA_GROUP, new Group(new JSONObject()
                                    .put(Const.GroupParams.GROUP_ID, notification.getGroupID())))
                            .putExtra(MainActivity.EXTRA_VIDEO_ID, notification.getVideoID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        android.app.Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new android.app.Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new android.app.Notification.Builder(this);
        }
        // Each notice has its own id and request code, so one tap's extras do not replace another's.
        mNotificationId++;
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notification.getText())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, mNotificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(mNotificationId, builder.build());
    }
}
