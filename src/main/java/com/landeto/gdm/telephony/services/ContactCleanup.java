package com.landeto.gdm.telephony.services;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.landeto.gdm.telephony.core.ContactsHelper;

/**
 * Puts the device's business-call contacts back once an outgoing call through the switchboard has ended
 * (the call renames the switchboard number's contact after the callee).
 */
public class ContactCleanup {

    /** Waits for the phone to go off-hook and back to idle, then syncs the business-call contacts again. */
    public static void scheduleRestoreOutgoing(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener() {
            private boolean offHook;

            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    offHook = true;
                } else if (state == TelephonyManager.CALL_STATE_IDLE && offHook) {
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    ContactsHelper.getInstance().syncContacts();
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
