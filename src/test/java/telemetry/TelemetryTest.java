/*
 * Initialises Telemetry with only the Singular provider and fake credentials. It then checks,
 * through the lists that the Singular class records, that four tracking calls yield three events:
 * the name and subtype joined by a dot, no arguments when there is no data, the data under the key
 * "data", and no event for a null name.
 */
package telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.singular.sdk.Singular;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Sign-in and offering events reach the Singular SDK as "name.subtype", with data as JSON. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    @Test
    public void sendsNameWithSubtypeAndDataToSingular() throws Exception {
        TelemetryConfig config = new TelemetryConfig();
        config.setCredentials("key", "secret");
        Telemetry.init(RuntimeEnvironment.getApplication(), Collections.singletonList(TelemetryProvider.Singular), config);

        Telemetry.getInstance().trackEventWithSubtype("autoSignIn", "SuccessActive");
        Telemetry.getInstance().trackEvent("freeTrial");
        Telemetry.getInstance().trackEventWithData("phoneSetup", "linked", "4805550100");
        // A null name must send nothing; the size check of 3 below is what proves it.
        Telemetry.getInstance().trackEvent(null);

        assertEquals(3, Singular.events.size());
        assertEquals("autoSignIn.SuccessActive", Singular.events.get(0));
        assertEquals("freeTrial", Singular.events.get(1));
        // eventArgs lines up with events by index, and holds null for an event sent without data.
        assertNull(Singular.eventArgs.get(1));
        assertEquals("phoneSetup.linked", Singular.events.get(2));
        assertEquals("4805550100", Singular.eventArgs.get(2).getString("data"));
    }
}
