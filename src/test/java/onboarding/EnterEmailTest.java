/*
 * Checks the enter-email screen against a StandInServer after signing in before each test. A valid
 * address must update the user on the server and finish the screen with result 2000. An empty
 * address must fail locally without any request, and a server limit of zero updates must show the
 * 429 message and keep the screen open. submit builds a fresh screen each time and taps next.
 */
package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.EnterEmailActivity;
import com.landeto.gdm.telephony.ui.widget.EditableTextLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The enter e-mail step: the update reaches the stand-in; an empty e-mail and HTTP 429 show their messages. */
@RunWith(RobolectricTestRunner.class)
public class EnterEmailTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer();
        SignedIn.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void updatedEmailReachesTheServer() throws Exception {
        Activity screen = submit("new.owner@example.com");
        SignedIn.idleUntil(screen::isFinishing);

        // The server stores the address on the test user, which shows the update request went out
        // and succeeded.
        assertEquals("new.owner@example.com", server.state.users.get(StandInState.TEST_USERNAME).email);
        assertEquals(2000, shadowOf(screen).getResultCode());
    }

    @Test
    public void emptyEmailAndTooManyUpdatesShowTheirMessages() throws Exception {
        Activity empty = submit("");
        // The error is checked right after the tap, with no idling, so the empty check runs before
        // any network work.
        assertEquals(empty.getString(R.string.error_code_email), field(empty).getError());
        // No POST /shoppers was recorded, which shows an empty address never reaches the server.
        assertTrue(server.state.requests("POST", "/shoppers").isEmpty());

        // With an hourly limit of 0 the server rejects the next update, which produces the 429
        // message.
        server.state.emailUpdatesPerHour = 0;
        Activity limited = submit("new.owner@example.com");
        SignedIn.idleUntil(() -> field(limited).getError() != null);
        assertEquals(limited.getString(R.string.error_code_429), field(limited).getError());
        // After the 429 the screen stays open so the user can retry.
        assertFalse(limited.isFinishing());
    }

    private static Activity submit(String email) {
        Activity screen = Robolectric.buildActivity(EnterEmailActivity.class).setup().get();
        field(screen).setText(email);
        screen.findViewById(R.id.btn_next).performClick();
        return screen;
    }

    private static EditableTextLayout field(Activity screen) {
        return screen.findViewById(R.id.email_container);
    }
}
