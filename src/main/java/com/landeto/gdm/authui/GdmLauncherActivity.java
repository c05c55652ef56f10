package com.landeto.gdm.authui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;
import app.config.OptionsHolder;
import com.landeto.gdm.shared.SharedApplication;

/**
 * Intermediary launcher activity. Starts the configured activity (the sign in screen by default) when no session
 * is stored; otherwise hands control back to the application.
 */
public class GdmLauncherActivity extends AppCompatActivity {

    private static Class<? extends AppCompatActivity> launchActivityClass = GdmAuthUiSignInActivity.class;

    public static void setLaunchActivityClass(Class<? extends AppCompatActivity> activityClass) {
        launchActivityClass = activityClass;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (AccountStore.getInstance().getCurrentSession() == null) {
            Intent signInIntent = new Intent(this, launchActivityClass);
            OptionsHolder.getInstance().events.post(new SignOutEvent());
            startActivity(signInIntent);
        } else {
            ((SharedApplication)getApplication()).onStateChanged(false, false);
        }

        finish();
    }
}
