/*
 * This abstract base is for activities that can start phone calls. placeCall hands the calling and
 * called numbers and a screen name to CallManager when CALL_PHONE is granted. Otherwise it stores
 * the call in the pending fields and asks for the permission with request code 101, and
 * onRequestPermissionsResult then places that pending call or reports the denial. The resumed flag
 * follows onResume and onPause. Between onStart and onStop the activity is registered for account
 * lifecycle events, so onEvent can show the on-hold dialog when the account is suspended.
 */
package com.landeto.gdm.telephony.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.CallManager;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.PermissionManager;
import com.landeto.gdm.telephony.core.SelectedAccountManager;

import app.account.AuthEvent;
import app.activity.RedirectingActivity;
import app.dialog.CallErrorDialog;
import app.dialog.CellularDialog;
import app.dialog.OnHoldDialog;
import log.Logger2;
import log.Logs;

public abstract class PhoneCallActivity extends RedirectingActivity {

    private static Logger2 logger = Logs.getLogger(PhoneCallActivity.class);

    /**
     * viewIndex values index into this array, so only 0 to 3 are valid; for example, 1 maps to
     * "contacts".
     */
    protected static final String screenNames[] = new String[] { "keypad", "contacts", "timelinethreads", "timelinedetails" };
    /**
     * The pending fields hold a call deferred while the permission prompt is open. Only the two
     * numbers are cleared after the call is placed.
     */
    protected String pendingFromNumber;
    protected String pendingToNumber;
    protected int pendingScreenIndex;
    /**
     * When this is true, a granted permission dials the support number instead of the pending
     * call.
     */
    protected boolean pendingSupportCall = false;

    /**
     * Only onRequestPermissionsResult sets this, so it stays false until a result for request 101
     * arrives, even if the permission was already held.
     */
    public boolean permissionGranted = false;

    private boolean resumed = false;

    private void dialNumber(String number) {
        // ACTION_CALL with a tel: URI starts the call directly instead of opening the dialer.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivitySafely(intent);
    }

    /**
     * Places a call to the given number, asking for the call permission first if it is missing.
     *
     * @param number The number to dial.
     * @param viewIndex An index for screen analytics. See screenNames.
     */
    public boolean placeCall(String number, int viewIndex) {
        // The calling number is read now, so a deferred call uses the account number selected at
        // the time of the request.
        String fromNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();

        if (!PermissionManager.getInstance().hasCallPhonePermission()) {
            pendingFromNumber = fromNumber;
            pendingToNumber = number;
            pendingScreenIndex = viewIndex;
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.CALL_PHONE
            }, 101);
            // false means no call has been tried yet; it may still be placed from
            // onRequestPermissionsResult.
            return false;
        } else {
            String activity = screenNames[viewIndex];
            return CallManager.getInstance().makeCall(fromNumber, number, this, activity);
        }
    }

    /**
     * True only between onResume and onPause (Activity.isResumed is final, hence the name).
     */
    public boolean isScreenResumed() {
        return resumed;
    }

    public void showCallFailure(int errCode) {
        // A code of 0 picks the generic call_failure text; any other value is used as a string
        // resource id.
        int msgId = (errCode == 0) ? R.string.call_failure : errCode;
        CallErrorDialog.show(this, getString(msgId));
    }

    public void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (!(this.isFinishing())) {
                CellularDialog.show(this);
            }
        }
    }

    public void onEvent(AuthEvent authEvent) {
        // Events that arrive while the activity is finishing are ignored, so no dialog is attached
        // to it.
        if(isFinishing()){
            return;
        }

        if(authEvent.getEventType().equals(AuthEvent.AuthEventType.AccountSuspended)) {
            OnHoldDialog.show(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.debug(this.getClass().getSimpleName() + " - onPause()");
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 101:
                // An empty grantResults array, which Android gives when the request is
                // interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    if(pendingSupportCall){
                        dialNumber(getString(R.string.ActivityContent_customer_support_number));
                        pendingSupportCall = false;
                    }else {
                        // This index was stored by placeCall together with the numbers.
                        String screenName = screenNames[pendingScreenIndex];
                        CallManager.getInstance().makeCall(pendingFromNumber, pendingToNumber, this, screenName);
                        pendingFromNumber = null;
                        pendingToNumber = null;
                        AnalyticsTracker.getInstance().trackAction("permission.call.approved");
                    }
                } else {
                    AnalyticsTracker.getInstance().trackAction("permission.call.denied");
                    permissionGranted = false;
                    // On denial the pending numbers stay in place and the user sees a short toast.
                    Toast.makeText(this, getText(R.string.Snack_noPhonePermission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug(this.getClass().getSimpleName() + " - onResume()");
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps onEvent limited to the started
        // period.
        ClientRegistry.getAccountLifecycle().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClientRegistry.getAccountLifecycle().unregister(this);
    }
}
