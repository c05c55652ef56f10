/*
 * Opens the message thread screen and passes the thread id, endpoint, and optional message text,
 * contact card and shared image as extras. openConversation and openConversationWithCard look the
 * thread up by the contact's label and update its metadata first; openThread takes a thread
 * directly. Each path ends in startThreadDetail, which finishes the calling activity. getInstance
 * returns null until initialize runs.
 */
package com.landeto.gdm.telephony.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.landeto.gdm.telephony.ui.timeline.TimelineDetailActivity;

import app.account.ContactEntry;
import app.account.MessageThread;
import app.timeline.TimelineController2;
import ezvcard.VCard;

import java.lang.ref.WeakReference;

public class TimelineNavigator {
    private static TimelineNavigator instance;

    private static WeakReference<Context> contextRef;

    private TimelineNavigator(Context context) {
        TimelineNavigator.contextRef = new WeakReference<>(context);
    }

    public static TimelineNavigator getInstance() {
        return instance;
    }
    public static void initialize(Context context) {
        instance = new TimelineNavigator(context);
    }

    /**
     * With no contact, a new empty thread is returned; otherwise the lookup result by label is
     * returned as is.
     */
    public MessageThread getThread(ContactEntry contactEntry) {
        MessageThread thread = new MessageThread();
        if (contactEntry != null) {
            thread = TimelineController2.getInstance().findThreadById(contactEntry.getLabel());
        }
        return thread;
    }

    public void openThread(Activity context, String message,
                           String endpoint, MessageThread thread,
                           boolean hasMessage) {
        startThreadDetail(context, message, endpoint, thread, hasMessage, null, null);
    }

    /**
     * thread must be non-null, because its id is read without a check. The caller is finished
     * right after the new activity starts, so back navigation does not return to it.
     */
    public void startThreadDetail(Activity context, String message,
                                  String endpoint, MessageThread thread,
                                  boolean hasMessage, VCard vCard, Uri image) {
        Intent intent = new Intent(context, TimelineDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_THREAD_ID", thread.getThreadId());
        bundle.putString("EXTRA_ENDPOINT", endpoint);

        if (vCard != null) {
            bundle.putString("VCARD_DATA", vCard.write());
        }
        if (image != null) {
            bundle.putString("SHARED_IMAGE_URI", image.toString());
        }

        bundle.putBoolean("ComposeMessageFragment", true);

        // Text is passed only when hasMessage is set and the text is neither null nor empty;
        // hasMessage true with "" adds no extra.
        if (hasMessage && message != null && !message.equals("")) {
            bundle.putString("EXTRA_TEXT_MESSAGE", message);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
        context.finish();
    }

    public void openConversation(Activity activity, String message, ContactEntry contactEntry) {
        openConversationWithCard(activity, message, contactEntry, null, null);
    }

    /**
     * Nothing happens when the lookup returns null. The thread metadata is updated with the
     * message before the screen opens, and hasMessage is always true here, so any non-empty
     * message is carried over.
     */
    public void openConversationWithCard(Activity activity, String message, ContactEntry contactEntry, VCard vCard, Uri image) {
        MessageThread messageThread = getThread(contactEntry);
        if (messageThread != null) {
            TimelineController2.getInstance().updateThreadMetadata(messageThread.getThreadId(), message, null);
            startThreadDetail(activity, message, contactEntry != null ? contactEntry.getLabel() : null, messageThread, true, vCard, image);
        }
    }
}
