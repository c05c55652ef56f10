package com.landeto.gdm.telephony.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.landeto.gdm.smartline.R;

/**
 * Sets up messaging notifications at start: the "timeline_channel" that PushNotification posts
 * new messages, calls and voicemails to.
 */
public class MessagingHelper {
    public static final String TIMELINE_CHANNEL_ID = "timeline_channel";

    public static void init(Context context) {
        NotificationChannel channel = new NotificationChannel(TIMELINE_CHANNEL_ID,
                context.getString(R.string.timeline_channel_name), NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
