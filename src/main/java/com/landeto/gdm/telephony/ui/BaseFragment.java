package com.landeto.gdm.telephony.ui;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Base of the fragments that load images: one image loader bound to the fragment's lifecycle.
 */
public abstract class BaseFragment extends Fragment {

    private RequestManager requestManager;

    public RequestManager getRequestManager() {
        if (requestManager == null) {
            requestManager = Glide.with(this);
        }
        return requestManager;
    }
}
