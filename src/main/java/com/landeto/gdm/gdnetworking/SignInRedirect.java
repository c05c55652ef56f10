package com.landeto.gdm.gdnetworking;

import android.content.Context;
import android.content.Intent;

import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;

/**
 * This is an abstract class.  Subclass and override whatever part you need.
 * Default implementation launches GdmAuthUiSignInActivity.
 */
public abstract class SignInRedirect {

    /**
     * Unlike the no-session path, this adds no task flags, so the context must be able to start an
     * activity by itself.
     */
    public void startSignIn(Context context) {
        Intent activityIntent = new Intent(context, GdmAuthUiSignInActivity.class);
        activityIntent.putExtra("on-success-just-finish", true);
        context.startActivity(activityIntent);
    }
}
