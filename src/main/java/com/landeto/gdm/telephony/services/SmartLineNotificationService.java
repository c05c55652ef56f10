package com.landeto.gdm.telephony.services;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * The app's status-bar notifications for threads.
 */
public class SmartLineNotificationService {

    /**
     * Removes the notification shown under the given id.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
