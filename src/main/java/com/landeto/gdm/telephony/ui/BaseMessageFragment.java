package com.landeto.gdm.telephony.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments the main screen (ContentActivity2) hosts: threads, contacts and dial pad.
 * A new argument for the shown fragment comes in through logArgument; openContentHost and
 * returnToContentHost are the fragment's ways back to the host's content, which a fragment that
 * covers it overrides.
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

    public void openContentHost() {
    }

    public void returnToContentHost() {
    }
}
