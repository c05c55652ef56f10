package com.landeto.gdm.telephony.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.account.TimelineEvent;
import com.landeto.gdm.telephony.websocket.IncomingMessage;
import notifications.InAppNotifier;

/**
 * Base of the fragments the main screen (ContentActivity2) hosts: threads, contacts and dial pad.
 * A new argument for the shown fragment comes in through logArgument; openContentHost and
 * returnToContentHost are the fragment's ways back to the host's content, which a fragment that
 * covers it overrides. An incoming text, voicemail or missed call shows the in-app notification while the fragment
 * is the one the main screen shows (the dial pad and contacts listen on the network bus for them).
 */
public abstract class BaseMessageFragment extends Fragment {

    /**
     * Keeps a String argument in the fragment's arguments (when it has them), so it outlives a
     * re-creation of the fragment.
     */
    public void logArgument(String key, Object value) {
        Bundle args = getArguments();
        if (args != null && value instanceof String) {
            args.putString(key, (String) value);
        }
    }

    public void onEventMainThread(IncomingMessage message) {
        TimelineEvent event = message.getTimelineEvent();
        if (event == null || !(getActivity() instanceof ContentActivity2) || !((ContentActivity2) getActivity()).isCurrentFragment(this)) return;
        switch (event.getType()) {
            case IncomingSms:
            case IncomingMms:
            case Voicemail:
            case IncomingCallMissed:
                InAppNotifier.getInstance().show(getActivity(), event);
                break;
            default:
                break;
        }
    }

    public void openContentHost() {
    }

    public void returnToContentHost() {
    }
}
