/*
 * Robolectric tests of choosing among the test user's accounts. start gives the user a second
 * account, "acct-2", next to the default one. The first test lays out the account list, picks the
 * second row and checks the selected account, the screen's result and the details request that
 * follows. The second test removes both accounts' numbers, so that the onboarding shows the error
 * screen for several accounts without a number; closing that screen ends the onboarding.
 */
package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.ui.errors.MultipleUnprovisionedAccountsErrorActivity;
import com.landeto.gdm.telephony.ui.setup.SelectAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** Choosing among the user's accounts, and the error screen for several accounts that have no number. */
@RunWith(RobolectricTestRunner.class)
public class SelectAccountTest {
    private StandInServer server;
    /**
     * These are the server's own Account objects, so changing their fields changes what the server
     * answers after sign-in.
     */
    private StandInState.Account first, second;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer();
        first = server.state.accounts.get(StandInState.TEST_ACCOUNT_UID);
        // The number is stored with a +1 prefix; the selected account later reports it as ten
        // digits, "4805550160".
        second = server.state.addAccount(server.state.users.get(StandInState.TEST_USERNAME), "acct-2", "+14805550160");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void chosenAccountBecomesTheSelectedOne() throws Exception {
        SignedIn.signIn();
        Activity screen = Robolectric.buildActivity(SelectAccountActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.selectAccountActivity_accountsList);
        // A measure and layout pass makes the RecyclerView create its rows, which it does only
        // during layout; 1000 by 2000 pixels leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());
        // Row 1 is the account added in start; its number text includes the 480 area code.
        TextView row = list.getChildAt(1).findViewById(R.id.itemAccount_numberText);
        assertTrue(row.getText().toString().contains("480"));

        list.getChildAt(1).performClick();

        assertEquals("4805550160", SelectedAccountManager.getInstance().getSelectedAccount().getPhoneNumber());
        assertTrue(screen.isFinishing());
        // Choosing a row finishes the screen with result code 2000.
        assertEquals(2000, shadowOf(screen).getResultCode());
        // Selecting an account makes the app fetch that account's details; the test waits until
        // the server has logged the GET and then asserts it.
        SignedIn.idleUntil(() -> !server.state.requests("GET", "/accounts/acct-2/details").isEmpty());
        assertFalse(server.state.requests("GET", "/accounts/acct-2/details").isEmpty());
    }

    @Test
    public void accountsWithoutNumberShowTheErrorScreens() throws Exception {
        first.phoneNumber = second.phoneNumber = null;
        // Both accounts lose their numbers, so neither has a line; with two such accounts the
        // onboarding picks the multiple-unprovisioned error screen.
        first.slug = second.slug = null; // plans without a number have no slug naming one
        Activity onboarding = SignedIn.signIn();
        Activity error = OnBoardingFlowTest.step(onboarding, MultipleUnprovisionedAccountsErrorActivity.class);
        assertEquals(error.getString(R.string.account_error_main_text), ((TextView) error.findViewById(R.id.error_message)).getText().toString());
        error.findViewById(R.id.error_close_button).performClick();
        OnBoardingFlowTest.handBack(onboarding, error);
        // Once the close result is handed back, the onboarding finishes instead of going on.
        assertTrue(onboarding.isFinishing());
    }
}
