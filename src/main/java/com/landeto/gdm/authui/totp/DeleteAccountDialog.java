/*
 * Asks whether to delete one account's authenticator. Callers set the account id and listener
 * before show, because onCreateView formats the id into the message. Both buttons call confirm,
 * which always dismisses the dialog and forwards only a yes to a listener that is set.
 */
package com.landeto.gdm.authui.totp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.resources.R;

/**
 * Asks whether to delete the authenticator of one account; its yes and no buttons route through
 * TrueClickListener and FalseClickListener to confirm, and only a yes reaches the listener.
 */
public class DeleteAccountDialog extends DialogFragment {

    /**
     * From this class the listener only ever receives true.
     */
    public interface Listener {
        void onDeleteConfirmed(boolean value);
    }

    private Listener listener;
    private String accountId;

    public static DeleteAccountDialog getInstance() {
        return new DeleteAccountDialog();
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Uses a fixed tag, so the dialog can be found again in the manager.
     */
    public void show(FragmentManager manager) {
        show(manager, "DeleteAccountDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authui_totp_delete_dialog, container, false);
        ((TextView) view.findViewById(R.id.authui_totp_delete_message))
                .setText(getString(R.string.authui_authenticator_delete_message, accountId));
        view.findViewById(R.id.authui_totp_delete_yes).setOnClickListener(new TrueClickListener(this));
        view.findViewById(R.id.authui_totp_delete_no).setOnClickListener(new FalseClickListener(this));
        return view;
    }

    void confirm(boolean value) {
        // Dismissing comes first, so a no answer closes the dialog without calling anyone.
        dismiss();
        if (value && listener != null) {
            listener.onDeleteConfirmed(value);
        }
    }
}
