/*
 * Checks the add-payment-method screen against a signed-in account that has two payment profiles.
 * The screen loads its list from the server. The test picks the first row and confirms, then waits
 * until the server has stored that instrument and the screen has finished with result 2004.
 */
package onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.AddPaymentMethodActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The add payment method step: the account's instruments are listed, and confirm saves the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class AddPaymentMethodTest {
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
    public void confirmSavesTheChosenInstrument() throws Exception {
        // The profiles are added before signIn, so they are in place before the screen asks for
        // them.
        StandInState.Account account = server.state.accounts.get(StandInState.TEST_ACCOUNT_UID);
        account.phoneNumber = "+14805550150"; // a real area code: confirm sends the number in E.164
        account.paymentProfiles.add(Map.of("category", "CreditCard", "subCategory", "Visa", "friendlyName", "1234",
                "expiration", "12/29", "paymentInstrumentUri", "instrument/visa-1234"));
        account.paymentProfiles.add(Map.of("category", "Checking", "subCategory", "", "friendlyName", "9876",
                "expiration", "", "paymentInstrumentUri", "instrument/checking-9876"));
        SignedIn.signIn();

        Activity screen = Robolectric.buildActivity(AddPaymentMethodActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.adm_recycler_view);
        // The list arrives asynchronously, so the test waits until the adapter holds both
        // profiles.
        SignedIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring and laying out the RecyclerView makes it bind rows; getChildAt would find no
        // children without this.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Visa ending with 1234", ((TextView) list.getChildAt(0).findViewById(R.id.credit_title)).getText().toString());
        // The checking profile's subCategory is empty, and the title is expected to use its
        // category, "Checking", instead.
        assertEquals("Checking ending with 9876", ((TextView) list.getChildAt(1).findViewById(R.id.credit_title)).getText().toString());

        list.getChildAt(0).performClick();
        screen.findViewById(R.id.confirm_button).performClick();
        // Waits until the server has recorded the chosen instrument, since confirm sends it
        // asynchronously.
        SignedIn.idleUntil(() -> account.paymentMethodUri != null);

        assertEquals("instrument/visa-1234", account.paymentMethodUri);
        SignedIn.idleUntil(screen::isFinishing); // the step ends with the result the onboarding takes as paid
        assertEquals(2004, shadowOf(screen).getResultCode());
    }
}
