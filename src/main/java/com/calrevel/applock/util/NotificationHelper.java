/*
 * Posts and removes one ongoing notification under a fixed id. The notification is titled with the
 * app name, and tapping it opens LockAppActivity. cancelNotification removes it by the same id.
 */
package com.calrevel.applock.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calrevel.applock.LockAppActivity;
import com.calrevel.applock.R;

/**
 * The ongoing notification that tells the lock is on; tapping it opens the lock screen.
 */
public class NotificationHelper {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "applock";

    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification() {
        Notification.Builder builder;
        // From Android 8 on, a notification must belong to a channel. Creating an existing channel
        // again only updates it, so doing this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Pending intents need a mutability flag from Android 12 on. With request code 0 and the
        // same intent, repeated calls reuse one pending intent.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                new Intent(context, LockAppActivity.class), PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_lock_on))
                .setContentIntent(intent)
                .setOngoing(true);
        // Posting with the same id replaces the shown notification instead of adding a second one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        manager.cancel(NOTIFICATION_ID);
    }
}
