package com.landeto.gdm.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.RealmConfigProvider;
import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.LogoutDialog;
import app.timeline.TimelineController2;
import io.realm.Realm;
import app.telephony.TokenHeartbeatQueue;
import standin.ScreenSignIn;
import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** Jobs 9 and 11: the session ends (refused heartbeat, cancelled or on-hold account, log out) and the app returns to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.startServer();
        Realm.deleteRealm(RealmConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getConfiguration());
    }

    @After
    public void tearDown() {
        TelephonyApp.clearSession();
        server.stop();
    }

    /** Waits for the app's error dialog, checks its message and presses OK; then the session is gone and sign-in opens. */
    private void okLogsOutToSignIn(Activity screen, int message) throws InterruptedException {
        SignedIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        assertEquals(screen.getString(message), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountStore.getInstance().getCurrentSession());
        assertEquals(GdmAuthUiSignInActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A heartbeat the SSO refuses (revoked token) shows "session expired", whose OK logs out to sign-in. */
    @Test
    public void refusedHeartbeatShowsSessionExpiredAndLogsOut() throws Exception {
        Activity screen = ScreenSignIn.signIn();
        server.state.revokeTokens(StandInState.TEST_USERNAME);
        TokenHeartbeatQueue.getInstance().resumeHeartbeat();
        okLogsOutToSignIn(screen, R.string.session_expired);
        assertEquals(1, server.state.requests("POST", "/v1/api/native/").stream().filter(r -> r.path.endsWith("/token/heartbeat")).count());
    }

    /** A request refused as expired (401 4003) waits for the heartbeat's renewed token and is sent again with it. */
    @Test
    public void expiredTokenIsRenewedAndTheRequestSentAgain() throws Exception {
        ScreenSignIn.signIn();
        StandInState.TimelineEvent unread = server.state.addEvent("+15555550101", "+15555550123", "IncomingSms", "Open?");
        synchronized (server.state) {
            server.state.expiredTokens.addAll(server.state.issuedTokens.keySet());
        }
        TimelineController2.getInstance().markEventsAsRead(unread.threadId);
        SignedIn.idleUntil(() -> unread.readTime != 0);
        assertTrue(unread.readTime != 0);
    }

    /** A cancelled account (403 4006 on its details) and the on-hold code show their dialogs and log out to sign-in. */
    @Test
    public void cancelledAndOnHoldAccountsShowTheirDialogsAndLogOut() throws Exception {
        Activity screen = ScreenSignIn.signIn();
        server.state.accounts.get(StandInState.TEST_ACCOUNT_UID).cancelled = true;
        TelephonyApp.getInstance().onLoginComplete(true, false, null);
        okLogsOutToSignIn(screen, R.string.canceled_account);

        TelephonyApp.handleApiError("api.error.402.4005");
        okLogsOutToSignIn(screen, R.string.onhold_account);
    }

    /** Sign out's dialog logs out: the session and the stored accounts are gone and sign-in opens. */
    @Test
    public void logOutClearsTheSessionAndOpensSignIn() throws Exception {
        AppCompatActivity screen = (AppCompatActivity) ScreenSignIn.signIn();
        assertEquals(1, AppDBHelper.getInstance().getAllAccounts().size());
        LogoutDialog dialog = LogoutDialog.newInstance("settings");
        dialog.show(screen.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.LogoutDlg_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(AccountStore.getInstance().getCurrentSession());
        assertTrue(AppDBHelper.getInstance().getAllAccounts().isEmpty());
        assertEquals(GdmAuthUiSignInActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
