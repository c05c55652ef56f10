/*
 * Runs the onboarding step where the user asks for an inbound test call and waits for it to ring
 * through. onCreate binds to PhoneStateListenerService, and the continue button can start a call
 * only after onServiceConnected has stored the service and set serviceBound. startTestCall
 * registers a CallStateListener with that service and asks TestCallManager for the call. When that
 * request succeeds, it arms a 30-second timeout. The call-state callbacks set callConnected, and
 * when a connected call ends they switch to the success layout. showLayout swaps between the
 * initial, progress and success layouts and keeps the continue button's text, alpha and enabled
 * state in step with each one.
 */
package com.landeto.gdm.telephony.ui.onboarding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialog.ResumeTourDialog;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.telephony.core.SnackbarHelper;
import com.landeto.gdm.telephony.core.TestCallManager;
import com.landeto.gdm.telephony.services.PhoneStateListenerService;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.telephony.ui.PhoneCallActivity;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;
import com.landeto.gdm.uxcore.GdmUXCoreIconTextView;

import app.ui.theme.AppFont;

import app.api.model.ApiErrorResponse;

import callback.ResultCallback;

import telemetry.Telemetry;

import callstate.CallStateListener;

/**
 * Serves as the callback for call-state events and as the ResumeTourDialog listener for the skip
 * flow.
 */
public class GettingCallsActivity extends PhoneCallActivity implements CallStateListener.Callback, ResumeTourDialog.ResumeTourListener {

    LinearLayout initialLayout;
    LinearLayout progressLayout;
    LinearLayout successLayout;
    TextView skipButton;
    GdmUXCoreFontButton continueButton;
    CallStateListener phoneStateListener;
    RelativeLayout rootLayout;
    /**
     * Stays null until serviceConnection finishes binding, which is why its uses sit behind
     * serviceBound or inside callbacks that only exist after a successful bind.
     */
    PhoneStateListenerService service;

    private boolean serviceBound;
    /**
     * Set by onCallConnected and never cleared here; both the timeout and onCallEnded read it to
     * decide whether the test call went through.
     */
    private boolean callConnected;
    /**
     * Start time of the connected call in milliseconds, which onCallEnded subtracts to report the
     * duration.
     */
    private long callStartTime;
    /**
     * Created during field initialization on the UI thread, so runnables posted to it run there;
     * kept as a field so onDestroy can drop a pending timeout.
     */
    private final Handler timeoutHandler = new Handler();

    /**
     * These three are final fields set from literals, so they are compile-time constants and can
     * serve as case labels in showLayout; without final the switch would not compile.
     */
    private final String initialState = "INITIAL_LAYOUT";
    private final String progressState = "PROGRESS_LAYOUT";
    private final String successState = "SUCCESS_LAYOUT";

    private AnalyticsTracker analytics = AnalyticsTracker.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_getting_calls);
        Intent intent = new Intent(this, PhoneStateListenerService.class);
        // Binding is asynchronous: serviceBound stays false until onServiceConnected runs, so a
        // tap on continue before then lands in startTestCall's error branch.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        AnalyticsTracker.getInstance().trackImpression("receiveTestCallScreen");

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.onboarding_getting_started));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.uxcore_white));

        setSupportActionBar(toolbar);

        rootLayout = (RelativeLayout) findViewById(R.id.getting_calls_activity_root);
        initialLayout = (LinearLayout) findViewById(R.id.getting_calls_activity_initial_layout);
        progressLayout = (LinearLayout) findViewById(R.id.getting_calls_activity_progress_layout);
        successLayout = (LinearLayout) findViewById(R.id.getting_calls_activity_success_layout);
        skipButton = (TextView) findViewById(R.id.skip_button);

        continueButton = (GdmUXCoreFontButton) findViewById(R.id.continue_button);
        continueButton.setFont(AppFont.BOING_BLACK);
        continueButton.setText(getString(R.string.getting_calls_action));
        // First continue listener: it moves to the progress layout and starts the call;
        // showLayout(successState) later replaces it.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Telemetry.getInstance().trackEventWithSubtype("inboundCall", "Click");
                showLayout(progressState);
                startTestCall();
            }
        });

        // Skip does not leave the screen directly; it shows ResumeTourDialog, and the actual exit
        // happens through onSkip.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Telemetry.getInstance().trackEventWithSubtype("onboarding", "Skip");
                ResumeTourDialog dialog = ResumeTourDialog.newInstance("receiveTestCallScreen");
                dialog.setListener(GettingCallsActivity.this);
                dialog.present(getSupportFragmentManager());
            }
        });

        setupFonts();

        Telemetry.getInstance().trackEvent("inboundCall");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a timeout that is still waiting so it cannot touch views or the service after
        // destruction, then releases the binding made in onCreate.
        timeoutHandler.removeCallbacksAndMessages(null);
        unbindService(serviceConnection);
    }

    /**
     * Any string other than progressState or successState, initialState included, falls to the
     * default branch and restores the starting layout with an enabled continue button.
     */
    private void showLayout(String currentState) {
        switch (currentState) {
            case progressState:
                initialLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                continueButton.setEnabled(false);
                continueButton.setAlpha(0.3f);
                continueButton.setText(getString(R.string.getting_calls_action_progress));
                break;
            case successState:
                AnalyticsTracker.getInstance().trackImpression("receiveTestCallSuccessScreen");
                progressLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.GONE);

                findViewById(R.id.current_step_text).setVisibility(View.GONE);

                continueButton.setEnabled(true);
                continueButton.setAlpha(1.0f);
                continueButton.setText(R.string.getting_calls_success_action_label);
                // Replaces the start-call listener, so after success the same button only records
                // the finish and opens the content screen.
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analytics.startTiming(NavigationPath.OnboardingSuccess_TimelineThreads);
                        analytics.trackAction("finishTestCallScreen", "receiveTestCallSuccessScreen");
                        openContentScreen();
                    }
                });

                break;
            default:
                initialLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                continueButton.setEnabled(true);
                continueButton.setAlpha(1.0f);
                continueButton.setText(getString(R.string.getting_calls_action));
                break;
        }
    }

    /**
     * The fresh listener is registered with the service before the API request, so a call that
     * rings quickly is still seen; the timeout is armed only once the request succeeds.
     */
    private void startTestCall() {
        AnalyticsTracker.getInstance().trackAction("initiateTestCall", "receiveTestCallScreen");
        phoneStateListener = new CallStateListener(this);

        if (serviceBound) {
            // The Handler belongs to the UI thread, so timeoutTask touches views on that thread.
            final Handler handler = timeoutHandler;
            // Gives up on the test call if it has not connected in time
            final Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // If the call connected within the window, this does nothing; otherwise it
                    // stops listening, resets the layout and shows the error snackbar.
                    if (callConnected == false && serviceBound) {
                        service.unregisterListener(phoneStateListener);
                        showLayout(initialState);
                        AnalyticsTracker.getInstance().trackImpression(
                                "receiveTestCallScreen",
                                "receiveTestCallFailed"
                        );

                        SnackbarHelper.getSharedInstance().showSnackbar(getString(R.string.getting_calls_error), rootLayout);
                    }
                }
            };

            final ResultCallback<Boolean> inboundCallback = new ResultCallback<Boolean>() {
                @Override
                public void onError(ApiErrorResponse apiErrorResponse) {
                    AnalyticsTracker.getInstance().trackImpression(
                            "receiveTestCallScreen",
                            "initiateReceiveTestCallFailed"
                    );
                    service.unregisterListener(phoneStateListener);
                    showLayout(initialState);
                    String errorMessage = apiErrorResponse.message;
                    // A NETWORK_ERROR code swaps the server text for the localized no-network
                    // message; every other code shows apiErrorResponse.message unchanged.
                    if (apiErrorResponse.code.equals("NETWORK_ERROR")) {
                        errorMessage = getResources().getString(R.string.dlg_no_network);
                    }
                    SnackbarHelper.getSharedInstance().showSnackbar(errorMessage, rootLayout);
                }

                @Override
                public void onSuccess(Boolean result) {
                    String testCallNumber = getString(R.string.getting_calls_receive_number);
                    ContactsHelper.getInstance().updateBusinessCallContactBeforeInboundCall(testCallNumber);
                    // The 30000 ms count starts at the API success. For example, a success at t=2s
                    // gives up at t=32s unless onCallConnected ran first.
                    handler.postDelayed(timeoutTask, 30000L);
                }
            };

            service.registerListener(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);

            String devicePhoneNumber = AppPreferences.getInstance().getDevicePhoneNumber();

            TestCallManager.getInstance()
                    .makeInboundTestCall(
                            devicePhoneNumber,
                            inboundCallback);
        } else {
            // Reached when binding has not finished or the service disconnected; this rolls back
            // the progress state that the click had already set.
            showLayout(initialState);
            SnackbarHelper.getSharedInstance().showSnackbar(getString(R.string.defaultErrorMessage), rootLayout);
        }
    }

    private void openContentScreen() {
        Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
        startActivity(intent);
    }

    private void setupFonts() {
        GdmUXCoreFontTextView activityTitle = (GdmUXCoreFontTextView) findViewById(R.id.getting_calls_activity_title);
        GdmUXCoreFontTextView progressTitle = (GdmUXCoreFontTextView) findViewById(R.id.getting_calls_progress_title);
        GdmUXCoreFontTextView successTitle = (GdmUXCoreFontTextView) findViewById(R.id.getting_calls_success_title);
        GdmUXCoreIconTextView starIcon = (GdmUXCoreIconTextView) findViewById(R.id.getting_calls_activity_star_icon);

        activityTitle.setFont(AppFont.BOING_BLACK);
        progressTitle.setFont(AppFont.BOING_BLACK);
        successTitle.setFont(AppFont.BOING_BLACK);

        continueButton.setFont(AppFont.BOING_BLACK);
        starIcon.setText(R.string.uxcore_star);
    }

    @Override
    public void onCallDialing(String s) {
        // Refreshes the start time only when a call has already connected; dialing events before a
        // connection are ignored.
        if (callConnected) {
            callStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onSkip() {
        openContentScreen();
    }

    @Override
    public void onCallConnected(String s) {
        callConnected = true;
        callStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCallEnded(String s) {
        // Call ends that arrive before any connection are ignored, which leaves the timeout as the
        // only failure path.
        if (callConnected) {
            long callEndTime = System.currentTimeMillis();
            showLayout(successState);
            service.unregisterListener(phoneStateListener);
            long callDuration = callEndTime - callStartTime;
            // Integer division truncates, so 45,999 ms becomes "45seconds", with no space between
            // the number and the unit.
            String callTime = Long.toString(callDuration / 1000L) + "seconds";
            AnalyticsTracker.getInstance().trackAction("endedReceiveTestCall", callTime,
                    "receiveTestCallScreen");
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish this activity; it opens the content screen
        // on top instead.
        openContentScreen();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast to the local binder only works when the service runs in this process.
            PhoneStateListenerService.LocalBinder service = (PhoneStateListenerService.LocalBinder) binder;
            if (service != null) {
                GettingCallsActivity.this.service = service.getService();
                serviceBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared and the service field keeps its last value; startTestCall
            // checks the flag, not the field.
            serviceBound = false;
        }
    };
}
