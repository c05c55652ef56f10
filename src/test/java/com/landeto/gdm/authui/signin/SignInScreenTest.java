package com.landeto.gdm.authui.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.ui.onboarding.OnBoardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
        screen = Robolectric.buildActivity(GdmAuthUiSignInActivity.class).setup().get();
        form = (TelephonySignInFragment) screen.getSupportFragmentManager().findFragmentByTag("signInFragment");
    }

    @After
    public void tearDown() {
        TelephonyApp.clearSession();
        server.stop();
    }

    private String awaitDialogMessage() throws InterruptedException {
        SignedIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private Intent awaitStartedScreen() throws InterruptedException {
        for (int i = 0; i < 300 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Job 2: a wrong password shows its error; the right one stores the session and opens onboarding. */
    @Test
    public void passwordSignInShowsWrongPasswordAndOpensOnboarding() throws Exception {
        form.usernameLayout.setText(StandInState.TEST_USERNAME);
        form.passwordLayout.setText("Wrong123");
        form.signInButton.performClick();
        assertEquals(screen.getString(ErrorMessages.INVALID_CREDENTIALS, -1), awaitDialogMessage());

        form.passwordLayout.setText(StandInState.TEST_PASSWORD);
        form.signInButton.performClick();
        Intent next = awaitStartedScreen();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandInState.TEST_USERNAME, AccountStore.getInstance().getCurrentSession().getToken().getAccountName());
        assertEquals("/accounts", server.state.requests("GET", "/accounts").get(0).path);
    }

    /** Job 3: the phone tab sends an SMS code; a bad code shows its error, the code sent signs in and opens onboarding. */
    @Test
    public void phoneSignInShowsBadCodeAndOpensOnboarding() throws Exception {
        form.phoneLayout.setText("5555550100");
        form.phoneButton.performClick();
        SignedIn.idleUntil(() -> form.requestId != null);
        String code = server.state.lastSmsCode(StandInState.TEST_PHONE);

        form.smsCodeLayout.setText(code.equals("000000") ? "111111" : "000000");
        assertEquals(screen.getString(R.string.text_code_invalid_code), awaitDialogMessage());

        form.smsCodeLayout.setText(code);
        Intent next = awaitStartedScreen();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandInState.TEST_USERNAME, AccountStore.getInstance().getCurrentSession().getToken().getAccountName());
    }
}
