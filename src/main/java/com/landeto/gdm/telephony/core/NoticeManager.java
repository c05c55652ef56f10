package com.landeto.gdm.telephony.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

/**
 * Notices are the Snackbars shown over an activity's content; dismiss takes down any that the
 * given activity shows.
 */
public class NoticeManager {

    private static final NoticeManager instance = new NoticeManager();

    public static NoticeManager getInstance() {
        return instance;
    }

    /**
     * A null activity (a fragment no longer attached) has nothing to dismiss.
     */
    public void dismiss(Activity activity) {
        if (activity != null) {
            dismissIn(activity.getWindow().getDecorView());
        }
    }

    private void dismissIn(View view) {
        if (view instanceof Snackbar.SnackbarLayout) {
            ((ViewGroup) view.getParent()).removeView(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                dismissIn(group.getChildAt(i));
            }
        }
    }
}
