package com.landeto.gdm.telephony.core;

/**
 * What changed, as posted through UpdateNotifier: a contact added from a contact card, the voicemail
 * notification e-mail updated.
 */
public enum ContactEventType {
    ADDED_CONTACT,
    UPDATED_VOICEMAIL_NOTIFICATIONS_EMAIL
}
