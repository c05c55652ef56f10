/*
 * Checks the number picker step for an account that has no number, and then the offering for a
 * picked number. setUp removes the account's number and slug, so the onboarding after signIn
 * starts NumberPickerActivity first. pick searches area code 480 and taps the second result; the
 * first test then provisions that number, and the second opens ProductOfferingActivity and checks
 * that nothing was bought or created.
 */
package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.numberpicker.NumberPickerActivity;
import com.landeto.gdm.telephony.ui.productoffering.ProductOfferingActivity;

import billing.BillingManager;
import views.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/**
 * The number picker step for an account without a number: search by area code, pick one, provision it; the
 * offering of the picked number, whose purchase through Play billing ends unpaid here.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer();
        StandInState.Account account = server.state.accounts.get(StandInState.TEST_ACCOUNT_UID);
        // Clearing the number is what sends the onboarding to the number picker instead of the
        // set-number step.
        account.phoneNumber = null;
        account.slug = null; // a plan without a number has no slug naming one
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pickedNumberIsProvisioned() throws Exception {
        Activity onboarding = SignedIn.signIn();
        Activity picker = OnBoardingFlowTest.step(onboarding, NumberPickerActivity.class);
        TextView message = picker.findViewById(R.id.number_picker_message);

        // A two-digit area code shows the too-short message at once, with no wait.
        search(picker, "48");
        assertEquals(picker.getString(R.string.number_picker_area_code_too_short), message.getText().toString());

        String picked = pick(picker);
        picker.findViewById(R.id.number_picker_go).performClick();
        SignedIn.idleUntil(picker::isFinishing);

        // The server keeps the number in E.164: "+1" and the shown digits, so "(480) 555-0177"
        // would become "+14805550177".
        assertEquals("+1" + picked.replaceAll("[^0-9]", ""), server.state.accounts.get(StandInState.TEST_ACCOUNT_UID).phoneNumber);
        assertTrue(picker.isFinishing());
        // The picker finishes with result 2000 after the number is provisioned.
        assertEquals(2000, shadowOf(picker).getResultCode());
    }

    @Test
    public void offeringShowsItsPriceAndThePurchaseEndsUnpaid() throws Exception {
        Activity picker = OnBoardingFlowTest.step(SignedIn.signIn(), NumberPickerActivity.class);
        String picked = pick(picker);
        Activity offering = Robolectric.buildActivity(ProductOfferingActivity.class).setup().get();
        // The condition is never true, so this runs until idleUntil stops on its own and lets the
        // offering's pending work finish.
        SignedIn.idleUntil(() -> false);

        assertEquals(picked, ((TextView) offering.findViewById(ViewIds.priceText)).getText().toString());
        assertEquals(offering.getString(R.string.new_local_subscription_info), ((TextView) offering.findViewById(ViewIds.subtitle)).getText().toString());
        // The purchase button is expected to be hidden on this offering screen.
        assertEquals(View.GONE, offering.findViewById(ViewIds.purchaseButton).getVisibility());
        assertFalse(BillingManager.Companion.getInstance().hasPurchases());
        // No POST /accounts was recorded and only the original account exists, so ending unpaid
        // created no new account.
        assertTrue(server.state.requests("POST", "/accounts").isEmpty());
        assertEquals(1, server.state.accounts.size());
    }

    /** Searches area code 480 and picks the second number; returns it as shown. */
    private static String pick(Activity picker) throws InterruptedException {
        RecyclerView list = picker.findViewById(R.id.number_picker_list);
        search(picker, "480");
        // Search results arrive asynchronously; the list is read only after it holds at least one
        // item.
        SignedIn.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying out the list makes it bind rows so getChildAt(1) finds a view.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Reads the number exactly as row 1 shows it; the caller compares it with what the server
        // stored.
        String picked = ((TextView) list.getChildAt(1).findViewById(R.id.number_picker_item_number)).getText().toString();
        list.getChildAt(1).performClick();
        return picked;
    }

    private static void search(Activity picker, String areaCode) {
        ((EditText) picker.findViewById(R.id.number_picker_area_code)).setText(areaCode);
        picker.findViewById(R.id.number_picker_search).performClick();
    }
}
