package com.landeto.gdm.authui.totp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The wait shown while a code made from a stored authenticator (TOTP) secret is validated; the
 * sign-in screen dismisses it when the answer comes.
 */
public class TotpFragment extends DialogFragment {

    public static TotpFragment newInstance() {
        TotpFragment fragment = new TotpFragment();
        fragment.setCancelable(false);
        return fragment;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "totpFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(inflater.getContext());
    }
}
