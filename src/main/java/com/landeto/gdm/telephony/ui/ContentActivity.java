/*
 * Each time the screen resumes, this asks the server for the selected account's details, and the
 * activity itself receives the response. A successful body is parsed into an
 * AccountDetailsApiEntity, which then updates the account flags and payment profiles in
 * SelectedAccountManager. After that, the current onboarding step's activity is launched when the
 * account still needs onboarding, unless the AbpOnClose preference is set. onStop resets that
 * preference to false. Failures are only logged.
 */
package com.landeto.gdm.telephony.ui;

import android.content.Intent;

import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import log.Logger2;
import log.Logs;
import com.google.gson.Gson;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import onboarding.OnBoardingController;
import onboarding.OnBoardingStep;
import app.contacts2.PhoneUtils;
import app.telephony.TokenHeartbeatQueue;
import app.request.AccountDetailsRequest;

@Instrumented
public class ContentActivity extends ContentActivity2 implements ResponseListener {

    private static Logger2 logger2 = Logs.getLogger(ContentActivity.class);
    private AppPreferences session;

    public ContentActivity() {
        super();
        // The AppPreferences singleton is captured once here, and onStop and onSuccess both read
        // and write the AbpOnClose flag through it.
        session = AppPreferences.getInstance();
    }

    private void requestAccountDetails() {
        // A selected account must exist, because its result is dereferenced directly. Passing this
        // twice makes the activity both the context and the listener, so onSuccess and onFailure
        // below get the result.
        TokenHeartbeatQueue.getInstance().execute(this, "ACCOUNT_DETAILS", new AccountDetailsRequest(SelectedAccountManager.getInstance().getSelectedAccount().getAccountId()), this);
    }

    @Override
    public void onFailure(HttpResponse response) {
        // Nothing is retried here, so a new request is made only on the next onResume.
        logger2.info("onFailure response: " + response.getBody());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from the onboarding screen started in
        // onSuccess sends a fresh request and checks again.
        requestAccountDetails();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After each stop the flag reads false, so the next successful response can open
        // onboarding unless something sets the flag again.
        session.setAbpOnClose(false);
    }

    @Override
    public void onSuccess(HttpResponse response) {
        logger2.info("AccountDetailsRequestCallbacks on Success response: " + response.getBody());
        Gson gson = PhoneUtils.gson;
        String body = response.getBody();
        // gson is typed Gson, so this test holds whenever gson is non-null, and parsing then goes
        // through GsonInstrumentation.
        AccountDetailsApiEntity accountDetailsApiEntity = (AccountDetailsApiEntity) (!(gson instanceof Gson)
                ? gson.fromJson(body, AccountDetailsApiEntity.class)
                : GsonInstrumentation.fromJson(gson, body, AccountDetailsApiEntity.class));

        // A null entity, such as from an empty body, skips the updates, but the onboarding check
        // below still runs against the account's existing state.
        if (accountDetailsApiEntity != null) {
            SelectedAccountManager.getInstance().applyAccountFlags(accountDetailsApiEntity);
            SelectedAccountManager.getInstance().getPaymentProfiles(accountDetailsApiEntity);
        }
        // Resume onboarding while the selected account still needs it.
        if ((SelectedAccountManager.getInstance().getSelectedAccount().isOnboardingStarted() && !SelectedAccountManager.getInstance().getSelectedAccount().isOnboardingFinished()) || SelectedAccountManager.getInstance().getSelectedAccount().isOnboardingRequired()) {
            // Any exception from finding the step or starting its activity is printed and
            // swallowed, so this callback never throws it.
            try {
                if (!session.isAbpOnClose()) {
                    OnBoardingStep currentStep = OnBoardingController.get().getCurrentStep();
                    startActivity(new Intent(this, currentStep.getActivityClass()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
