package com.landeto.gdm.telephony.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.account.TimelineEvent;

/**
 * The in-app notice of an event that arrives while the app is in front: its number and text. One
 * per tag (InAppNotifier tags by thread): a notice still shown under the tag is replaced.
 */
public class InAppNotificationDialog extends DialogFragment {
    private static final String ARG_ENDPOINT = "ARG_ENDPOINT";
    private static final String ARG_TEXT = "ARG_TEXT";

    public static void showInAppNotification(FragmentActivity activity, TimelineEvent event, String tag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment shown = fragmentManager.findFragmentByTag(tag);
        if (shown instanceof DialogFragment) {
            ((DialogFragment) shown).dismissAllowingStateLoss();
        }
        Bundle args = new Bundle();
        args.putString(ARG_ENDPOINT, event.getEndpoint());
        args.putString(ARG_TEXT, event.getText());
        InAppNotificationDialog dialog = new InAppNotificationDialog();
        dialog.setArguments(args);
        dialog.show(fragmentManager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_ENDPOINT))
                .setMessage(requireArguments().getString(ARG_TEXT))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
