/*
 * Runs the onboarding step where the user places an outbound test call and then says whether it
 * worked. onCreate requests CALL_PHONE if it is missing; otherwise it starts listening to call
 * state through TelephonyManager. The continue button places the call through TestCallManager, or
 * defers it with pendingPermissionCall until onRequestPermissionsResult sees a grant. Intents
 * passed to startActivitySafely are started for result with code 9090. A cancelled result for that
 * code shows the "did the call work" layout two seconds later. That layout offers two choices:
 * move on to GettingCallsActivity, or try the call again.
 */
package com.landeto.gdm.telephony.ui.onboarding;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialog.CellularDialog;
import app.dialog.ResumeTourDialog;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.PermissionManager;
import com.landeto.gdm.telephony.core.SnackbarHelper;
import com.landeto.gdm.telephony.core.TestCallManager;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.telephony.ui.PhoneCallActivity;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;

import app.ui.theme.AppFont;

import app.contacts2.PhoneUtils;

import app.util2.StringUtils;

import log.Logger2;
import log.Logs;

import telemetry.Telemetry;

import callstate.CallStateListener;

public class MakingCallsActivity extends PhoneCallActivity implements CallStateListener.Callback,
        ResumeTourDialog.ResumeTourListener {

    Logger2 logger = Logs.getLogger(MakingCallsActivity.class);
    LinearLayout callLayout;
    LinearLayout didCallWorkLayout;
    LinearLayout includedLayout;

    private GdmUXCoreFontButton continueButton;
    private GdmUXCoreFontButton tryAgainButton;

    /**
     * Remembers a tap on continue made without permission, so the grant handler can place the call
     * without a second tap.
     */
    private boolean pendingPermissionCall = false;
    private CallStateListener phoneStateListener;
    /**
     * Starts empty and is replaced in onCreate by the stored device number when that is non-empty;
     * showCallFailed formats it into the failure text.
     */
    private String phoneNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_making_calls);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.onboarding_getting_started));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.uxcore_white));
        setSupportActionBar(toolbar);

        GdmUXCoreFontTextView title = (GdmUXCoreFontTextView) findViewById(R.id.making_calls_activity_title);
        continueButton = (GdmUXCoreFontButton) findViewById(R.id.continue_button);
        tryAgainButton = (GdmUXCoreFontButton) findViewById(R.id.try_again_button);
        TextView skipButton = (TextView) findViewById(R.id.skip_button);
        callLayout = (LinearLayout) findViewById(R.id.making_calls_layout);
        didCallWorkLayout = (LinearLayout) findViewById(R.id.did_the_call_work_layout);

        continueButton.setFont(AppFont.BOING_BLACK);
        continueButton.setText(getString(R.string.making_calls_action));
        includedLayout = (LinearLayout) findViewById(R.id.included_layout);

        title.setFont(AppFont.BOING_BLACK);

        // Both permission requests use code 101, and onRequestPermissionsResult does not check the
        // code, so both are handled the same way.
        if (!PermissionManager.getInstance().hasCallPhonePermission()) {
            ActivityCompat.requestPermissions(this,
                    new String[] {
                            Manifest.permission.CALL_PHONE
                    },
                    101);
        } else {
            // Call state is listened to only once CALL_PHONE is held, either here or after the
            // grant.
            listenForCallState();
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Telemetry.getInstance().trackEventWithSubtype("onboarding", "Skip");
                ResumeTourDialog dialog = ResumeTourDialog.newInstance("makeTestCallScreen");
                dialog.setListener(MakingCallsActivity.this);
                dialog.present(getSupportFragmentManager());
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Telemetry.getInstance().trackEventWithSubtype("outboundCall", "Click");
                if (PermissionManager.getInstance().hasCallPhonePermission()) {
                    // Disabled before the call so repeated taps cannot start more calls;
                    // displayNetworkErrorSnackbar is what re-enables it.
                    disableButton(continueButton);
                    placeTestCall();
                } else {
                    // We're not allowed to place this call yet. Setting this flag so we call this method again when the
                    // necessary permission has been granted by the user.
                    pendingPermissionCall = true;
                    ActivityCompat.requestPermissions(MakingCallsActivity.this,
                            new String[] {
                                    Manifest.permission.CALL_PHONE
                            },
                            101);
                }
            }
        });

        String devicePhoneNumber = AppPreferences.getInstance().getDevicePhoneNumber();
        if (!StringUtils.isNullOrEmpty(devicePhoneNumber)) {
            phoneNumber = devicePhoneNumber;
        }

        Telemetry.getInstance().trackEvent("outboundCall");
    }

    /**
     * Shared by the continue button, the try-again button and the deferred permission path, and it
     * hands the activity itself to TestCallManager.
     */
    private void placeTestCall() {
        TestCallManager.getInstance().makeOutboundTestCall(MakingCallsActivity.this);
    }

    private void listenForCallState() {
        // Registers a new CallStateListener wrapping this activity; onDestroy removes it with
        // LISTEN_NONE.
        phoneStateListener = new CallStateListener(this);
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where permission was never granted and no listener was
        // registered.
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void startActivitySafely(Intent intent) {
        try {
            // Request code 9090 routes the outcome to onActivityResult; when no activity can
            // handle the intent, CellularDialog is shown unless the activity is already finishing.
            startActivityForResult(intent, 9090);
        } catch (ActivityNotFoundException ex) {
            if (!isFinishing()) {
                CellularDialog.show(MakingCallsActivity.this);
            }
        }
    }

    /**
     * Greys the button to 0.3 alpha and shows the in-progress text; enableButton below restores
     * the normal text and full alpha.
     */
    void disableButton(GdmUXCoreFontButton button) {
        button.setText(R.string.making_test_call_text);
        button.setEnabled(false);
        button.setAlpha(0.3f);
    }

    void enableButton(GdmUXCoreFontButton button) {
        button.setText(getString(R.string.making_calls_action));
        button.setAlpha(1.0f);
        button.setEnabled(true);
    }

    @Override
    public void onSkip() {
        startActivity(new Intent(this, ContentActivity.class));
    }

    void showCallFailed() {
        // Hides the other step views so that only the "did the call work" layout is shown.
        if (includedLayout != null) {
            includedLayout.setVisibility(View.GONE);
        }
        callLayout.setVisibility(View.GONE);
        didCallWorkLayout.setVisibility(View.VISIBLE);
        String callFailedText = getString(R.string.call_failed_main_text_part_one);
        TextView callFailedMainText = findViewById(R.id.call_failed_main_text_part_one);
        // The resource string is used as a String.format pattern, with the US-formatted
        // phoneNumber as its one argument; with no stored number, the empty default is formatted.
        callFailedText = String.format(callFailedText, PhoneUtils.formatUsNumber(phoneNumber));
        callFailedMainText.setText(callFailedText);

        GdmUXCoreFontTextView title = (GdmUXCoreFontTextView) findViewById(R.id.activity_did_the_call_work_title);
        title.setFont(AppFont.BOING_BLACK);
        continueButton.setVisibility(View.GONE);

        GdmUXCoreFontButton continueButtonGreen = (GdmUXCoreFontButton) findViewById(R.id.continue_button_green);
        continueButtonGreen.setFont(AppFont.BOING_BLACK);
        continueButtonGreen.setText(getString(R.string.the_call_worked_text));

        tryAgainButton.setFont(AppFont.BOING_BLACK);
        tryAgainButton.setText(R.string.try_again_text);
        tryAgainButton.setEnabled(true);
        tryAgainButton.setAlpha(1.0f);

        GdmUXCoreFontTextView callFailedTitle = (GdmUXCoreFontTextView) findViewById(R.id.call_failed_title);
        callFailedTitle.setFont(AppFont.BOING_BLACK);

        // The green button takes the user's word that the call worked and moves on to the inbound
        // test call step.
        continueButtonGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Telemetry.getInstance().trackEventWithSubtype("outboundCall", "Success");
                Intent intent = new Intent(getApplicationContext(), GettingCallsActivity.class);
                startActivity(intent);
            }
        });
        // Retry disables itself and places the call again; another cancelled result brings back
        // this same layout.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Telemetry.getInstance().trackEventWithSubtype("outboundCall", "Retry");
                disableButton(tryAgainButton);
                placeTestCall();
            }
        });
    }

    /**
     * Re-enables the continue and try-again buttons so the user can try again after the network failure.
     */
    public void displayNetworkErrorSnackbar(View view) {
        // The message is attached to the view the caller passes in, and then both buttons are
        // restored.
        String errorMessage = getResources().getString(R.string.dlg_no_network);
        SnackbarHelper.getSharedInstance().showSnackbar(errorMessage, view);
        enableButton(continueButton);
        tryAgainButton.setText(R.string.try_again_text);
        tryAgainButton.setAlpha(1.0f);
        tryAgainButton.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.info("onActivityResult( " + requestCode + " , " + resultCode + " , " + data + " )");

        // Only a cancelled result for request code 9090 is acted on; any other code or result is
        // only logged.
        if (requestCode == 9090 &&
                resultCode == RESULT_CANCELED) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is built inside runOnUiThread, so it binds to the main looper
                    // and the delayed showCallFailed runs on the UI thread.
                    android.os.Handler handler = new android.os.Handler();
                    // Waits 2000 ms before switching to the failure layout.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCallFailed();
                        }
                    }, 2000);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike GettingCallsActivity, super runs first, so this activity finishes before the
        // content screen starts.
        super.onBackPressed();
        startActivity(new Intent(this, ContentActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and its result are checked, and any result other than
        // PERMISSION_DENIED counts as a grant; on denial nothing changes and pendingPermissionCall
        // stays set.
        if (permissions.length > 0 &&
                permissions[0].equals(Manifest.permission.CALL_PHONE) &&
                grantResults.length > 0 &&
                grantResults[0] != PackageManager.PERMISSION_DENIED) {
            listenForCallState();

            if (pendingPermissionCall) {
                // Cleared before the call is placed so that a later grant does not place a second
                // one.
                pendingPermissionCall = false;
                disableButton(continueButton);
                placeTestCall();
            }
        }
    }

    /**
     * Call-state events reach these empty methods; the outcome is judged only by onActivityResult
     * and the user's answer.
     */
    @Override
    public void onCallDialing(String s) {

    }

    @Override
    public void onCallConnected(String s) {

    }

    @Override
    public void onCallEnded(String s) {

    }
}
