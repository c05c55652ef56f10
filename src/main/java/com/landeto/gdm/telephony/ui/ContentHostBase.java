package com.landeto.gdm.telephony.ui;

import app.account.ContactEntry;

/**
 * Base of the screens that host one conversation (the thread detail and the new message screen):
 * a call-capable activity holding the thread id and the contact of the conversation.
 */
public abstract class ContentHostBase extends PhoneCallActivity {

    /**
     * The id of the thread shown; null until a thread is known.
     */
    public String title;

    /**
     * The contact entry of the conversation's endpoint.
     */
    public ContactEntry thread;

    /**
     * Redraws the screen from the current thread state.
     */
    public abstract void refresh();

    /**
     * Told when the phone's call state (TelephonyManager.CALL_STATE_*) changes; a screen that
     * offers calling overrides it.
     */
    public void onCallStateChanged(int state) {
    }

    /**
     * The conversation's title: the thread id.
     */
    public String getThreadTitle() {
        return title;
    }

    /**
     * The number messages go to; the contact's label when a contact is chosen.
     */
    public String getRecipientNumber() {
        return thread != null ? thread.getLabel() : null;
    }
}
