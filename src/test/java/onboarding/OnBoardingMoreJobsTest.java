/*
 * Robolectric tests that reach three late onboarding branches against a local StandInServer. Each
 * test edits the server's state before signing in, so that the app's answers lead to the
 * auth-by-phone step, the Conversations migration step or the payment step; it then clicks through
 * that step and checks the intent it starts. start and stop give each test a fresh server, and
 * stop also deletes the stored session so the next test begins signed out. signInAndSetNumber and
 * assertCustomTab are the shared paths that most tests use.
 */
package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.ui.AddPaymentMethodActivity;
import com.landeto.gdm.telephony.ui.AuthByPhoneActivity;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.telephony.ui.ConversationsMigrationActivity;
import com.landeto.gdm.telephony.ui.setup.SetNumberActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The remaining jobs: the auth-by-phone step, the move to Conversations, and "add" on the payment step. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingMoreJobsTest {
    /**
     * A new server for every test; the tests change its state fields to choose which step the app
     * reaches.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer(); // the transfer token and its Custom Tab use the SSO host of the app's settings (sso_host)
    }

    @After
    public void stop() {
        server.stop();
        // The Realm holding the session outlives the test, so without this the next test would
        // start already signed in.
        SignedIn.forgetSession();
    }

    /** Signs in (contacts permission already declined) and goes through the first step, linking the device's number. */
    private Activity signInAndSetNumber() throws InterruptedException {
        // Set before signing in, so that the onboarding goes on to the number step without
        // stopping for the contacts permission.
        AppPreferences.getInstance().setSkipContactsPermissions(true);
        Activity onboarding = SignedIn.signIn();
        Activity setNumber = OnBoardingFlowTest.step(onboarding, SetNumberActivity.class);
        ((EditText) setNumber.findViewById(R.id.phoneActivity_phoneField)).setText("4805550199");
        setNumber.findViewById(R.id.continue_button).performClick();
        // Waits until the number screen finishes after the server answers. idleUntil gives up
        // after 3000 rounds of about 10 ms without failing, so a slow answer shows up as a failed
        // assertion later on.
        SignedIn.idleUntil(setNumber::isFinishing);
        OnBoardingFlowTest.handBack(onboarding, setNumber);
        return onboarding;
    }

    /** Taps button of step and checks the Custom Tab it opens logs the user in with a transfer token the stand-in issued. */
    private void assertCustomTab(Activity step, int button, String app, String path) throws InterruptedException {
        // Empties the queue of started intents, so the intent read below is the one this click
        // starts and not one left over from earlier steps.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        step.findViewById(button).performClick();
        SignedIn.idleUntil(() -> shadowOf(step).peekNextStartedActivity() != null);
        Intent tab = shadowOf(step).getNextStartedActivity();
        // The click is expected to issue the only transfer token in the server's state, so the
        // first key is that token; its value must be the test user's name.
        String key = server.state.transferTokens.keySet().iterator().next();
        assertEquals(StandInState.TEST_USERNAME, server.state.transferTokens.get(key));
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // For example, with token key "abc", app "sso" and path "security", the tab must open
        // baseUrl + "/login?jwt_transfer=abc&app=sso&path=security".
        assertEquals(server.baseUrl() + "/login?jwt_transfer=" + key + "&app=" + app + "&path=" + path, tab.getDataString());
    }

    @Test
    public void authByPhoneUserIsSentToTheSecurityPageThenToTheMainScreen() throws Exception {
        // Marking the user as auth-by-phone makes the onboarding show AuthByPhoneActivity after
        // the number step.
        server.state.users.get(StandInState.TEST_USERNAME).authByPhone = true;
        Activity onboarding = signInAndSetNumber();
        Activity abp = OnBoardingFlowTest.step(onboarding, AuthByPhoneActivity.class);
        // Continue opens the security page of the sso app in a Custom Tab that carries a transfer
        // token.
        assertCustomTab(abp, R.id.continue_button, "sso", "security");
        abp.findViewById(R.id.abp_close_icon).performClick();
        // Closing the step finishes it with result code 2005; once that result is handed back, the
        // onboarding starts ContentActivity.
        assertEquals(2005, shadowOf(abp).getResultCode());
        OnBoardingFlowTest.handBack(onboarding, abp);
        assertEquals(ContentActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userWithoutALineIsSentToConversations() throws Exception {
        // With no account uids the user has no line, so the onboarding opens the migration step
        // straight after sign-in and never asks for a number.
        server.state.users.get(StandInState.TEST_USERNAME).accountUids.clear();
        Activity onboarding = SignedIn.signIn();
        Activity migration = OnBoardingFlowTest.step(onboarding, ConversationsMigrationActivity.class);
        migration.findViewById(R.id.conversations_migration_button).performClick();
        // The click starts the link at once, with no network wait, so no idling is needed before
        // reading the intent.
        Intent link = shadowOf(migration).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://links.example/conversations", link.getDataString());
    }

    @Test
    public void addOnThePaymentStepOpensTheAddPaymentPage() throws Exception {
        server.state.accounts.get(StandInState.TEST_ACCOUNT_UID).inAppPurchase = true; // bought in the store, no payment method yet
        // The payment step follows the number step for this account.
        Activity payment = OnBoardingFlowTest.step(signInAndSetNumber(), AddPaymentMethodActivity.class);
        View none = payment.findViewById(R.id.add_payment_method_text);
        // The "no payment method" text becomes visible only after the server's answer arrives.
        SignedIn.idleUntil(() -> none.getVisibility() == View.VISIBLE); // the account has no payment instrument
        assertTrue(none.isShown());
        // Confirm on this step opens the add-payment page of the account app, again through a
        // transfer token.
        assertCustomTab(payment, R.id.confirm_button, "account", "payment-methods/add-payment");
    }
}
