package com.landeto.gdm.telephony.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.landeto.gdm.telephony.ui.ContentActivity;

import onboarding.BaseActivity;
import onboarding.OnBoardingController;
import onboarding.OnBoardingStep;
import onboarding.OnBoardingStepType;

/**
 * Originator activity for onboarding workflow. Simply responsible for launching the steps,
 * but is responsible for finding next step in flow via the OnBoardingController class.
 */
public class OnBoardingActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Onboarding steps come from OnBoardingController. This activity launches each step and picks the
     * next one from its result.
     */
    log.Logger2 logger = log.LoggerFactory.getLogger(OnBoardingActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get first step
        OnBoardingStep step = OnBoardingController.get().getCurrentStep();

        logger.debug("returned step: " + step);

        // With no first step, onboarding ends without launching anything.
        if (step != null) {
            startNextStep(step);
        } else {
            finish();
        }
    }

    /**
     * Starts the next activity given a supplied step
     * @param step the step to start
     */
    private void startNextStep(OnBoardingStep step) {
        // The exit step launches nothing and returns RESULT_OK to the caller.
        if (step != null && step.getOnBoardingStepType() == OnBoardingStepType.EXIT_APP_STEP) {
            setResult(RESULT_OK);
            finish();
        } else {
            // check if no record was found, if so start content activity
            if (step == null || step.getActivityClass() == null) {
                step = new OnBoardingStep(ContentActivity.class, OnBoardingStepType.CONTENT_ACTIVITY);
            }

            final Intent intent = new Intent(getApplicationContext(), step.getActivityClass());
            logger.verbose("startNextActivity: starting " + step.getActivityClass() + " Id " + step.getOnBoardingStepType());
            // Step activities run for a result so onActivityResult can choose the next step. Any
            // other activity ends onboarding, and this one finishes.
            if (BaseActivity.class.isAssignableFrom(step.getActivityClass())) {
                startActivityForResult(intent, step.getOnBoardingStepType().ordinal());
            } else {
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The request code is read back as an index into OnBoardingStepType.values(), so each step's
        // request code has to be its ordinal.
        OnBoardingStep step = OnBoardingController.get().processStepResult(resultCode, data, OnBoardingStepType.values()[requestCode]);
        if (step != null) {
            startNextStep(step);
        } else {
            finish();
        }
    }
}
