/*
 * Removes every notification this app has posted, and does nothing when the notification service
 * is unavailable.
 */
package com.elmevik.adapters;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    public static void cancelNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
