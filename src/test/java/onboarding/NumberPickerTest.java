package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.numberpicker.NumberPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The number picker step for an account without a number: search by area code, pick one, provision it. */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer();
        server.state.accounts.get(StandInState.TEST_ACCOUNT_UID).phoneNumber = null;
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
        RecyclerView list = picker.findViewById(R.id.number_picker_list);

        search(picker, "48");
        assertEquals(picker.getString(R.string.number_picker_area_code_too_short), message.getText().toString());

        search(picker, "480");
        SignedIn.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String picked = ((TextView) list.getChildAt(1).findViewById(R.id.number_picker_item_number)).getText().toString();
        list.getChildAt(1).performClick();
        picker.findViewById(R.id.number_picker_go).performClick();
        SignedIn.idleUntil(picker::isFinishing);

        assertEquals("+1" + picked.replaceAll("[^0-9]", ""), server.state.accounts.get(StandInState.TEST_ACCOUNT_UID).phoneNumber);
        assertTrue(picker.isFinishing());
        assertEquals(2000, shadowOf(picker).getResultCode());
    }

    private static void search(Activity picker, String areaCode) {
        ((EditText) picker.findViewById(R.id.number_picker_area_code)).setText(areaCode);
        picker.findViewById(R.id.number_picker_search).performClick();
    }
}
