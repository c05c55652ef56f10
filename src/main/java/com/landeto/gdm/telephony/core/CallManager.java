/*
 * Places outgoing calls and reports call-state changes. For ordinary numbers, makeCall runs local
 * checks (telephony hardware, airplane mode, a selected account, a stored device number) and then
 * queues a call reservation through TokenHeartbeatQueue. The server's reply supplies a switchboard
 * number, which is dialed instead of the requested one. A fixed set of short numbers skips every
 * check and is dialed directly. updateCallState sends a state change for an existing call, and
 * mapCallState translates state text by code; getInstance returns null until initialize has been
 * called.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.services.ContactCleanup;
import com.landeto.gdm.telephony.ui.PhoneCallActivity;

import app.contacts2.PhoneUtils;
import app.dialog.AirplaneDialog;
import app.dialog.CellularDialog;
import app.dialog.NoPhoneDialog;
import log.Logger2;
import log.LoggerFactory;
import app.api.model.ApiErrorResponse;
import app.api.model.SwitchboardPhoneNumberBody;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import app.telephony.TokenHeartbeatQueue;
import request.CallReservationRequest;
import request.CallStateRequest;

public class CallManager {
    /**
     * Set only by initialize; calling initialize again replaces it.
     */
    private static CallManager instance;
    Logger2 log = LoggerFactory.getLogger(CallManager.class);

    protected CallManager() {
    }

    public static CallManager getInstance() {
        return instance;
    }

    public static void initialize() {
        instance = new CallManager();
    }

    private boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private boolean hasTelephony(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Only exact string matches count, so a formatted form such as "9-1-1" or "+1911" is not
     * treated as special.
     */
    private boolean isSpecialNumber(String phoneNumber) {
        return "911".equals(phoneNumber)
                || "933".equals(phoneNumber)
                || "411".equals(phoneNumber)
                || "711".equals(phoneNumber);
    }

    /**
     * Returns true when the call was started directly or the reservation was queued, not when the
     * call connected. False means a check failed; except in the missing-account case, a dialog was
     * requested. The reservation's outcome arrives later on the listener below.
     */
    public boolean makeCall(String callFrom, final String phoneNumber, final PhoneCallActivity activity, final String screenName) {
        log.verbose("Make call " + phoneNumber + ", calling as " + callFrom);
        AnalyticsTracker.getInstance().trackImpression("phoneCall", screenName);
        AnalyticsTracker.getInstance().trackActionIfMatches("telephony.welcomemessage.call", phoneNumber);

        // This check comes before every other gate, so these numbers are dialed even in airplane
        // mode or with no signed-in account or device number.
        if (isSpecialNumber(phoneNumber)) {
            log.verbose("Start call without reservation");
            activity.startActivitySafely(new Intent(
                    Intent.ACTION_CALL,
                    Uri.parse("tel:" + phoneNumber)));
            return true;
        }


        if (!hasTelephony(activity)) {
            CellularDialog.show(activity);
            return false;
        }

        if (isAirplaneModeOn(activity)) {
            AirplaneDialog.show(activity, activity.getString(R.string.DlgAirplane_content));
            return false;
        }

        // The account uid and the device number read below are both needed for the reservation
        // request.
        if (SelectedAccountManager.getInstance().getSelectedAccount() == null) {
            log.warn("You must log in to make calls other than E911");
            return false;
        }

        final String accountUid = SelectedAccountManager.getInstance().getSelectedAccount().getUid();
        final String callingFrom = AppPreferences.getInstance().getDevicePhoneNumber();

        // Fewer than 10 characters counts as no usable device number: "555123" fails, while
        // "5551234567" passes.
        if (callingFrom == null || callingFrom.length() < 10) {
            NoPhoneDialog.presentIfAbsent(activity);
            return false;
        }

        // The callFrom argument and the stored device number are sent as separate fields.
        CallReservationRequest callRequest = new CallReservationRequest(accountUid, callFrom, callingFrom, phoneNumber);
        ResponseListener callbacks = new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                log.verbose("CallReservationRequest, success");
                if (phoneNumber.equals(activity.getString(R.string.test_call_phone_number))) {
                    AnalyticsTracker.getInstance().trackAction("makeTestCall.success", screenName);
                }

                try {
                    // The body must be JSON with a switchboardPhoneNumber field; a parse error or
                    // a null body ends in the catch, which shows the generic failure.
                    SwitchboardPhoneNumberBody swb = PhoneUtils.gson.fromJson(response.getBody(), SwitchboardPhoneNumberBody.class);
                    String switchboardPhoneNumber = swb.switchboardPhoneNumber;

                    Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + switchboardPhoneNumber));
                    // The restore is scheduled and the contact is updated before the dial intent
                    // fires, so both are in place when the call starts.
                    ContactCleanup.scheduleRestoreOutgoing(activity);

                    ContactsHelper.getInstance().updateContactBeforeOutboundCall(switchboardPhoneNumber, PhoneUtils.formatUsNumber(phoneNumber));
                    activity.startActivitySafely(callIntent);
                } catch (Exception e) {
                    log.error("Failed to start call due to exception " + e.getMessage(), e);
                    activity.showCallFailure(R.string.call_failure);
                }
            }

            @Override
            public void onFailure(HttpResponse response) {
                log.error("Error making call reservation: " + response.getBody() + " status: " + response.getStatusCode());

                // The default message is empty; only extendedStatus is read here.
                ApiErrorResponse exbody = ApiErrorResponse.fromResponse(response, "");
                if (phoneNumber != null && phoneNumber.equals(activity.getString(R.string.test_call_phone_number))) {
                    AnalyticsTracker.getInstance().trackAction("makeTestCall.failure", screenName);
                }

                // For status 403 with extendedStatus 2, this gives "call_failure_403_2";
                // getIdentifier returns 0 when the app has no string of that name.
                String resourceName = "call_failure_" + response.getStatusCode() + "_" + exbody.extendedStatus;

                int resourceId = activity.getResources().getIdentifier(resourceName, "string", activity.getPackageName());
                activity.showCallFailure(resourceId);
            }
        };

        // The listener above is called later, so makeCall returns before the reservation
        // completes.
        TokenHeartbeatQueue.getInstance().execute(activity, "CALL_RESERVATION", callRequest, callbacks);
        return true;
    }

    @Deprecated
    public boolean isValidPhoneNumber(String phoneNumber) {
        // One leading "1" or "+1" is stripped, then the result must be exactly 10 characters or a
        // special number. "+15551234567" becomes "5551234567" and passes; "1911" becomes "911" and
        // passes; null or one-character input gives false.
        if (phoneNumber != null && phoneNumber.length() >= 2) {
            if (phoneNumber.substring(0, 1).equals("1")) {
                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
            } else if (phoneNumber.substring(0, 2).equals("+1")) {
                phoneNumber = phoneNumber.substring(2, phoneNumber.length());
            }
            return phoneNumber.length() == 10 || isSpecialNumber(phoneNumber);
        }
        return false;
    }

    /**
     * The outcome is only logged; no result reaches the caller.
     */
    public void updateCallState(Context context, String sessionId, String callId, String callState) {
        log.verbose("Request change state to " + callState + " for call " + callId + " on " + sessionId);

        CallStateRequest request = new CallStateRequest(sessionId, callId, callState);
        ResponseListener callbacks = new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                log.verbose("onSuccess Patch Call response: " + response.getBody());
            }

            @Override
            public void onFailure(HttpResponse response) {
                log.error("onFailure Patch Call response: " + response.getBody());
            }
        };

        TokenHeartbeatQueue.getInstance().execute(context, "CALLS", request, callbacks);
    }

    // Translates the given state text according to the call code; other combinations pass through unchanged
    public String mapCallState(Integer code, String state) {
        // The switch unboxes code, so a null code throws NullPointerException, and state must be
        // non-null for codes 0 to 2. Code 1 with "Waiting" gives "Ringing"; code 1 with "Answered"
        // is returned unchanged.
        switch (code) {
            case 0:
                if(state.equals("Ringing")) {
                    return "Declined";
                } else {
                    return state;
                }
            case 1:
                if(state.equals("Waiting")) {
                    return "Ringing";
                } else {
                    return state;
                }
            case 2:
                if(state.equals("Ringing")) {
                    return "Answered";
                } else {
                    return state;
                }
            default:
                return state;
        }
    }
}
