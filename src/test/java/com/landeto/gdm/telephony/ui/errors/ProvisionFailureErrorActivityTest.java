/*
 * Launches ProvisionFailureErrorActivity with no extras, reads its error text and presses its
 * close button, which must set the result code and finish the activity.
 */
package com.landeto.gdm.telephony.ui.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.landeto.gdm.smartline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The provisioning error step shows its message, and its button ends onboarding with result 2003 (exit). */
@RunWith(RobolectricTestRunner.class)
public class ProvisionFailureErrorActivityTest {
    @Test
    public void showsMessageAndExitsOnboarding() {
        ProvisionFailureErrorActivity activity = Robolectric.setupActivity(ProvisionFailureErrorActivity.class);

        assertEquals(activity.getString(R.string.account_error_provision_failure),
                ((TextView) activity.findViewById(R.id.error_message)).getText().toString());
        activity.findViewById(R.id.error_close_button).performClick();
        // The code is compared as a literal, so changing the value in the activity breaks this
        // test.
        assertEquals(2003, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
