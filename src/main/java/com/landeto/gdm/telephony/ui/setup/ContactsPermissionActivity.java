/*
 * Shows an onboarding primer that asks for contact read and write permissions, then moves on in
 * onboarding whatever the answer. The button sends one request for both permissions under request
 * code 100. onRequestPermissionsResult then starts a contact sync if the permissions were allowed,
 * or stores a skip flag if they were refused, and logs the outcome. After that it always calls
 * continueOnboarding.
 */
package com.landeto.gdm.telephony.ui.setup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;

import onboarding.BaseActivity;

import telemetry.Telemetry;

import app.ui.theme.AppFont;

public class ContactsPermissionActivity extends BaseActivity {

    /**
     * The screen's single exit point; every permission result ends here.
     */
    private void proceedAfterPermissions() {
        continueOnboarding();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_permission);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.contacts_permission_title));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.uxcore_white));
        setSupportActionBar(toolbar);

        GdmUXCoreFontButton allowPermissionButton = (GdmUXCoreFontButton) findViewById(R.id.btn_continue_onboarding);
        allowPermissionButton.setFont(AppFont.BOING_BLACK);
        allowPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WRITE_CONTACTS is listed first, so its result is the one read from
                // grantResults[0] on return.
                String[] perms = {
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CONTACTS,
                };
                // The code 100 must match the one checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(ContactsPermissionActivity.this, perms, 100);
                AnalyticsTracker.getInstance().trackAction("permissions.primer", "Continue");
            }
        });

        Telemetry.getInstance().trackEvent("permissions.Contacts");
        AnalyticsTracker.getInstance().trackImpression("permissions.primer");
        // Set each time this screen is created, before any permission answer arrives.
        AppPreferences.getInstance().setShouldShowOverlayTutorial(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // Only the first result, the one for WRITE_CONTACTS, decides the branch. An empty
            // array, which the platform returns when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContactsHelper.getInstance().syncContacts();
                Telemetry.getInstance().trackEventWithSubtype("permissions.Contacts", "Allowed");
                AnalyticsTracker.getInstance().trackAction("permission.write.contacts.approved");
                AnalyticsTracker.getInstance().trackAction("permission.read.contacts.approved");
            } else {
                // The refusal is stored as a preference flag; the analytics below log both
                // permissions as denied.
                AppPreferences.getInstance().setSkipContactsPermissions(Boolean.TRUE);
                Telemetry.getInstance().trackEventWithSubtype("permissions.Contacts", "Disallowed");
                AnalyticsTracker.getInstance().trackAction("permission.write.contacts.denied");
                AnalyticsTracker.getInstance().trackAction("permission.read.contacts.denied");
            }
        }

        // Runs for every request code and for either outcome, so the flow always moves on once any
        // result arrives.
        proceedAfterPermissions();
    }
}
