package app.telephony.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The new-message screen's A2P banner, by the account's registration status on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class A2pBannerTest {
    private StandInServer server;
    private StandInState.Account account;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        account = server.state.accounts.get(StandInState.TEST_ACCOUNT_UID);
        account.slug = "line-" + account.phoneNumber;
        // The verification page and its transfer token are on the SSO host of the app's own settings (sso_host): the stand-in's.
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        SignedIn.signIn();
    }

    @After
    public void stop() {
        TelephonyApp.clearSession();
        server.stop();
    }

    /** An eligible account sees the register banner; its button opens the verification page signed in by a transfer token. */
    @Test
    public void eligibleAccountSeesTheBannerThatOpensVerification() throws Exception {
        account.a2pStatus = "ELIGIBLE";
        Activity compose = newMessage();
        View banner = compose.findViewById(R.id.compose_verify_banner);
        SignedIn.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(compose.getString(R.string.event_a2p_banner_register_button), ((TextView) compose.findViewById(R.id.compose_verify_now)).getText().toString());
        while (shadowOf(compose).getNextStartedActivity() != null) ; // the screen's permission request
        compose.findViewById(R.id.compose_register_view).performClick();
        SignedIn.idleUntil(() -> shadowOf(compose).peekNextStartedActivity() != null);
        Intent page = shadowOf(compose).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(1, server.state.requests("POST", "/v1/api/token/transfer").size());
        assertTrue(page.getDataString(), page.getDataString().matches(server.baseUrl() + "/login\\?jwt_transfer=[^&]+&app=conversations&path=telephony/verification/acct-1\\?reference=androidappsml"));
    }

    /** A failed registration shows the failure banner instead; one in progress hides the banners. */
    @Test
    public void failedOrPendingRegistrationChangesTheBanner() throws Exception {
        account.a2pStatus = "FAIL_INELIGIBLE";
        Activity compose = newMessage();
        View failed = compose.findViewById(R.id.compose_failed_verify_banner);
        SignedIn.idleUntil(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, compose.findViewById(R.id.compose_verify_banner).getVisibility());
        assertEquals(compose.getString(R.string.a2p_fail_title), ((TextView) compose.findViewById(R.id.compose_failed_verify_banner_title)).getText().toString());

        account.a2pStatus = "IN_PROGRESS";
        ActivityController<ComposeMessageActivity> pending = Robolectric.buildActivity(ComposeMessageActivity.class, new Intent()).setup();
        View banners = pending.get().findViewById(R.id.compose_banner_layout);
        // Both answers (view created, resumed) arrive before the status changes.
        SignedIn.settle();
        assertEquals(View.GONE, banners.getVisibility());

        // Back on the screen after the registration opened again, the register banner shows.
        account.a2pStatus = "ELIGIBLE";
        pending.pause().resume();
        SignedIn.idleUntil(() -> banners.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banners.getVisibility());
        assertEquals(View.VISIBLE, pending.get().findViewById(R.id.compose_verify_banner).getVisibility());
    }

    private static Activity newMessage() {
        return Robolectric.buildActivity(ComposeMessageActivity.class, new Intent()).setup().get();
    }
}
