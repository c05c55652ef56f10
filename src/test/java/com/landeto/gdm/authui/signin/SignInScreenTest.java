/*
 * Drives the sign-in activity's real fragments by setting their fields and clicking their buttons,
 * then waits on the main looper for the dialogs and started activities the flows produce. Each
 * test gets a running server from SignedIn.startServer() and an emptied Realm, and tearDown clears
 * the app session and stops the server. Successful flows are checked by the activity they start,
 * by the account held in AccountStore, and in places by what server.state recorded. Each wrong
 * code is chosen to differ from the one the server sent.
 */
package com.landeto.gdm.authui.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.RealmConfigProvider;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.ui.widget.EditableTextLayout;
import com.landeto.gdm.telephony.ui.onboarding.OnBoardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import io.realm.Realm;
import resources.ids.ErrorMessages;
import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** Jobs 2-5: the sign-in screen the tour opens (GdmAuthUiSignInActivity with the app's sign-in fragment) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest {
    private StandInServer server;
    private GdmAuthUiSignInActivity screen;
    private TelephonySignInFragment form;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.startServer();
        // Deleting the configured realm removes any session stored by an earlier test, so each
        // screen opens signed out.
        Realm.deleteRealm(RealmConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getConfiguration());
    }

    private void openSignIn() {
        screen = Robolectric.buildActivity(GdmAuthUiSignInActivity.class).setup().get();
        // The activity adds its sign-in fragment under the tag signInFragment; the cast relies on
        // TelephonySignInFragment being the configured fragment class.
        form = (TelephonySignInFragment) screen.getSupportFragmentManager().findFragmentByTag("signInFragment");
    }

    @After
    public void tearDown() {
        // Clears the session a flow stored so it does not reach the next test.
        TelephonyApp.clearSession();
        server.stop();
    }

    private String awaitDialogMessage() throws InterruptedException {
        // Waits until some alert dialog has been shown, then resets the shadow so the next call
        // waits for a new dialog instead of returning this one again.
        SignedIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private Intent awaitStartedScreen() throws InterruptedException {
        // Polls up to 300 times, each round sleeping 10 ms and advancing the main looper by 100 ms
        // of clock time so messages posted with a delay also run; peek leaves the intent in place,
        // and getNextStartedActivity then consumes it, returning null if nothing was started in
        // time.
        for (int i = 0; i < 300 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A wrong password shows its error; the right one stores the session and opens onboarding. */
    @Test
    public void passwordSignInShowsWrongPasswordAndOpensOnboarding() throws Exception {
        openSignIn();
        form.usernameLayout.setText(StandInState.TEST_USERNAME);
        form.passwordLayout.setText("Wrong123");
        form.signInButton.performClick();
        // The expected text is the INVALID_CREDENTIALS string formatted with -1.
        assertEquals(screen.getString(ErrorMessages.INVALID_CREDENTIALS, -1), awaitDialogMessage());

        form.passwordLayout.setText(StandInState.TEST_PASSWORD);
        // Same form, now with the right password; the earlier dialog was reset, so only the
        // started screen is awaited.
        form.signInButton.performClick();
        Intent next = awaitStartedScreen();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandInState.TEST_USERNAME, AccountStore.getInstance().getCurrentSession().getToken().getAccountName());
        // Checks that the server saw a GET on /accounts; get(0) fails if no such request was
        // recorded.
        assertEquals("/accounts", server.state.requests("GET", "/accounts").get(0).path);
    }

    /** The sign-in form without the phone tab (SignInFragment) opens, with its forgot-username and forgot-password links, and offers fingerprint sign-in on a phone with an enrolled fingerprint. */
    @Test
    public void plainSignInFormShowsForgotLinks() {
        // The fragment class is a static setting; it is restored in finally so later tests still
        // get TelephonySignInFragment.
        GdmAuthUiSignInActivity.setSignInFragmentClass(SignInFragment.class);
        // Hardware present, one enrolled fingerprint and a secure keyguard are all set before the
        // activity is built, so the remember check box is expected visible.
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        try {
            View form = Robolectric.buildActivity(GdmAuthUiSignInActivity.class).setup().get().findViewById(android.R.id.content);
            assertEquals(form.getContext().getString(R.string.authui_sign_in_username_hint), String.valueOf(((TextView) form.findViewById(R.id.auth_username_field)).getHint()));
            TextView forgot = form.findViewById(R.id.auth_forgot_links);
            // One text view holds both links as two ClickableSpans rather than two separate views.
            assertEquals("Forgot Username or Password?", forgot.getText().toString());
            assertEquals(2, ((Spanned) forgot.getText()).getSpans(0, forgot.length(), ClickableSpan.class).length);
            assertEquals(View.VISIBLE, form.findViewById(R.id.auth_remember_check_box).getVisibility());
        } finally {
            GdmAuthUiSignInActivity.setSignInFragmentClass(TelephonySignInFragment.class);
        }
    }

    /** The phone tab sends an SMS code; a bad code shows its error, the code sent signs in and opens onboarding. */
    @Test
    public void phoneSignInShowsBadCodeAndOpensOnboarding() throws Exception {
        openSignIn();
        // Ten digits are typed, while the code is read under StandInState.TEST_PHONE, so the test
        // assumes both reach the server as the same number.
        form.phoneLayout.setText("5555550100");
        form.phoneButton.performClick();
        // A non-null requestId on the fragment means the SMS challenge came back, so a code now
        // exists on the server.
        SignedIn.idleUntil(() -> form.requestId != null);
        String code = server.state.lastSmsCode(StandInState.TEST_PHONE);

        // No button is clicked: entering text in the code field is expected to submit it by
        // itself.
        form.smsCodeLayout.setText(code.equals("000000") ? "111111" : "000000");
        assertEquals(screen.getString(R.string.text_code_invalid_code), awaitDialogMessage());

        form.smsCodeLayout.setText(code);
        Intent next = awaitStartedScreen();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandInState.TEST_USERNAME, AccountStore.getInstance().getCurrentSession().getToken().getAccountName());
    }

    /** Create an account by phone: the SMS code makes a phone user on the stand-in, stores its session and opens onboarding. */
    @Test
    public void createAccountByPhoneMakesAPhoneUserAndOpensOnboarding() throws Exception {
        // The extra makes the activity open its create-account fragment, found below by the tag
        // createAccountFragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GdmAuthUiSignInActivity.class).putExtra("defaultScreenIsCreateAccount", true);
        screen = Robolectric.buildActivity(GdmAuthUiSignInActivity.class, intent).setup().get();
        View create = screen.getSupportFragmentManager().findFragmentByTag("createAccountFragment").getView();
        EditableTextLayout phone = create.findViewById(R.id.phone_container);
        EditableTextLayout token = create.findViewById(R.id.token_container);
        phone.setText("4805550199");
        create.findViewById(R.id.btn_submit).performClick();
        // The token field turns visible once the SMS request is answered; only after that is a
        // code recorded on the server.
        SignedIn.idleUntil(() -> token.getVisibility() == View.VISIBLE);

        // The code is read under +1 followed by the ten digits typed above.
        token.setText(server.state.lastSmsCode("+14805550199"));
        Intent next = awaitStartedScreen();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        // authByPhone on the server's record and a matching shopperId in the stored session show
        // the account was made by phone and is the one signed in.
        assertTrue(server.state.userByPhone("+14805550199").authByPhone);
        assertEquals(server.state.userByPhone("+14805550199").shopperId, AccountStore.getInstance().getCurrentSession().getToken().getShopperId());
    }

    /** A password sign-in that needs the SMS second factor opens the second-factor screen; a wrong code shows its error, the code sent signs in. */
    @Test
    public void secondFactorCodeSignsInAfterAWrongOne() throws Exception {
        // secondFactorSms makes the password sign-in stop at the second factor and send a code to
        // +15555550123.
        server.state.addUser("two.factor", "Twofactor1", "two@example.com", "+15555550123").secondFactorSms = true;
        openSignIn();
        form.usernameLayout.setText("two.factor");
        form.passwordLayout.setText("Twofactor1");
        form.signInButton.performClick();
        // The second-factor screen is a fragment tagged 2ndFactorFragment added to the same
        // activity.
        SignedIn.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("2ndFactorFragment") != null);
        SecondFactorFragment factor = (SecondFactorFragment) screen.getSupportFragmentManager().findFragmentByTag("2ndFactorFragment");
        String code = server.state.lastSmsCode("+15555550123");

        factor.codeField.setText(code.equals("000000") ? "111111" : "000000");
        factor.validateButton.performClick();
        // The expected text is invalidValidationCode formatted with -1.
        assertEquals(screen.getString(ErrorMessages.invalidValidationCode, -1), awaitDialogMessage());

        factor.codeField.setText(code);
        factor.validateButton.performClick();
        assertEquals(OnBoardingActivity.class.getName(), awaitStartedScreen().getComponent().getClassName());
        assertEquals("two.factor", AccountStore.getInstance().getCurrentSession().getToken().getAccountName());
    }
}
