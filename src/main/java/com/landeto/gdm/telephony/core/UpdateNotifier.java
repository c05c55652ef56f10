package com.landeto.gdm.telephony.core;

import android.content.Context;

/**
 * Tells the app what the user changed (a contact added from a contact card, the voicemail notification e-mail
 * updated): posts the change on the contacts bus.
 */
public class UpdateNotifier {
    private static final UpdateNotifier instance = new UpdateNotifier();

    public static UpdateNotifier getInstance() {
        return instance;
    }

    public void notifyUpdate(Context context, ContactEventType type) {
        ClientRegistry.getContacts().post(type);
    }
}
