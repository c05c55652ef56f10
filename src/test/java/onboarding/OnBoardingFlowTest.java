/*
 * Drives OnBoardingActivity through its steps and through each kind of step result it handles. The
 * first test runs the real set-number and contacts steps: step pops the next activity started for
 * a result and builds it, and handBack returns that step's result to the onboarding. The second
 * test feeds result codes 2001 to 2005 straight into onActivityResult on new onboarding screens
 * and checks what each one finishes, starts and records in AppPreferences.
 */
package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.telephony.ui.onboarding.OnBoardingActivity;
import com.landeto.gdm.telephony.ui.setup.ContactsPermissionActivity;
import com.landeto.gdm.telephony.ui.setup.SetNumberActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.SignedIn;
import standin.StandInServer;

/** The onboarding: each step's result goes through processStepResult to the next step, up to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingFlowTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void stepsRunFromTheFirstToTheMainScreen() throws Exception {
        // Onboarding is not yet marked complete, so signIn returns the onboarding screen.
        Activity onboarding = SignedIn.signIn();
        assertTrue(onboarding instanceof OnBoardingActivity);

        Activity setNumber = step(onboarding, SetNumberActivity.class);
        ((EditText) setNumber.findViewById(R.id.phoneActivity_phoneField)).setText("4805550199");
        setNumber.findViewById(R.id.continue_button).performClick();
        SignedIn.idleUntil(setNumber::isFinishing);
        // The ten digits typed become "+14805550199" on the account.
        assertEquals("+14805550199", server.state.accounts.get("acct-1").linkedPhoneNumber);
        handBack(onboarding, setNumber);

        Activity contacts = step(onboarding, ContactsPermissionActivity.class);
        // Permissions are granted before the tap so the request the step makes can be answered as
        // granted.
        shadowOf(contacts.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        contacts.findViewById(R.id.btn_continue_onboarding).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(contacts).getLastRequestedPermission();
        // 0 is PERMISSION_GRANTED, so both contacts permissions are reported as granted.
        contacts.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        handBack(onboarding, contacts);

        // After the last step, the onboarding starts ContentActivity, marks onboarding complete
        // and finishes.
        assertEquals(ContentActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreferences.getInstance().isOnBoardingCompleted());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void failSkipExitPaymentAndContentResults() throws Exception {
        SignedIn.signIn();
        AppPreferences prefs = AppPreferences.getInstance();

        // 2001 finishes the onboarding without starting anything and without marking it complete.
        Activity failed = result(OnBoardingStepType.SET_NUMBER_STEP, 2001);
        assertTrue(failed.isFinishing());
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertFalse(prefs.isOnBoardingCompleted());

        Activity skipped = result(OnBoardingStepType.SET_NUMBER_STEP, 2002);
        assertTrue(skipped.isFinishing() && prefs.isOnBoardingCompleted());
        // The flag is reset so the next checks start again from an incomplete onboarding.
        prefs.setOnBoardingCompleted(false);

        Activity exit = result(OnBoardingStepType.ENTER_EMAIL, 2003);
        assertTrue(exit.isFinishing());
        // 2003 finishes with RESULT_OK and starts no other screen.
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertNull(shadowOf(exit).getNextStartedActivity());

        // 2004 marks the payment method as added and opens ContentActivity.
        Activity paid = result(OnBoardingStepType.ADP_CONFIRM_PAYMENT_STEP, 2004);
        assertTrue(prefs.isAddPaymentMethodCompleted());
        assertEquals(ContentActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());

        Activity content = result(OnBoardingStepType.SET_NUMBER_STEP, 2005);
        assertEquals(ContentActivity.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.isOnBoardingCompleted()); // the device number is still missing
    }

    /** A fresh onboarding screen given result code from the step of type. */
    private static Activity result(OnBoardingStepType type, int code) {
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        // Drains the intents the new screen started in setup, so later getNextStartedActivity
        // calls see only what the result triggered.
        while (shadowOf(onboarding).getNextStartedActivity() != null) { }
        // The step type's ordinal is passed as the request code, with no result intent.
        onboarding.onActivityResult(type.ordinal(), code, null);
        return onboarding;
    }

    /** Opens the step the onboarding started for a result, checking it is of type expected. */
    static Activity step(Activity onboarding, Class<? extends Activity> expected) {
        // Takes the oldest activity started for a result, so steps must be taken in the order the
        // onboarding started them.
        ShadowActivity.IntentForResult started = shadowOf(onboarding).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // The step is built from the started intent, so it gets any extras the onboarding put on
        // it.
        return Robolectric.buildActivity(expected, started.intent).setup().get();
    }

    /** Hands the finished step's result back to the onboarding, as Android does. */
    static void handBack(Activity onboarding, Activity step) {
        // The step must already be finishing, meaning it has set the result being handed back.
        assertTrue(step.isFinishing());
        // Robolectric matches the step's intent to the request code it was started with and calls
        // the onboarding's onActivityResult with the step's result code and data.
        shadowOf(onboarding).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }
}
