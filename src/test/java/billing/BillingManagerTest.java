/*
 * Checks that BillingManager, initialised under Robolectric where no store app can be bound,
 * reports exactly one unsuccessful setup result, delivers no purchases and reports none held.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The purchase through the served Play billing client: with no store on the device it ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    @Test
    public void purchaseWithoutStoreEndsUnpaid() {
        List<BillingResult> setup = new ArrayList<>();
        List<BillingResult> purchases = new ArrayList<>();
        log.LogConfig.getInstance().setLoggerFactory(new log.DefaultLoggerFactory());
        // Called before getInstance() so the instance used below starts from a reset state rather
        // than one another test left behind.
        BillingManager.reset();
        BillingManager.Companion.getInstance().initialize(RuntimeEnvironment.getApplication(),
                (result, list) -> purchases.add(result),
                new BillingClientStateListener() {
                    @Override public void onBillingSetupFinished(BillingResult result) { setup.add(result); }
                    @Override public void onBillingServiceDisconnected() { }
                });
        // Runs the callbacks posted to the main looper; without this the setup listener would not
        // yet have been called and setup would still be empty.
        ShadowLooper.idleMainLooper();

        assertEquals(1, setup.size());
        // Any response code other than OK passes, so the test does not depend on which failure
        // code the client reports.
        assertTrue(setup.get(0).getResponseCode() != BillingClient.BillingResponseCode.OK);
        assertTrue(purchases.isEmpty());
        assertFalse(BillingManager.Companion.getInstance().hasPurchases());
    }
}
