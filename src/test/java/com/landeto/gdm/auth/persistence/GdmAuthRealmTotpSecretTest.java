/*
 * Saves two TOTP secret rows into the app's Realm through GdmAuthRealmTotpSecret and checks that
 * lookup by shopper id matches the whole id, not part of it.
 */
package com.landeto.gdm.auth.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.realm2.RealmHandle;
import io.realm.Realm;
import log.DefaultLoggerFactory;
import log.LogConfig;

@RunWith(RobolectricTestRunner.class)
public class GdmAuthRealmTotpSecretTest {

    @Test
    public void shopperIdFindsOnlyItsOwnRow() {
        LogConfig.getInstance().setLoggerFactory(new DefaultLoggerFactory());
        // Realm.init must run before the configuration is opened; the handle is closed in finally
        // so the realm is released even when an assertion fails.
        Realm.init(RuntimeEnvironment.getApplication());
        RealmHandle handle = RealmHandle.open(RealmConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getConfiguration());
        try {
            // The ids 123 and 12 and the probe 1 are prefixes of each other, so a lookup matching
            // by prefix would return the wrong row for 12 or a row instead of null for 1.
            GdmAuthRealmTotpSecret.save(handle, "123", "Ann", "Lee", "ann", "SECRET1");
            GdmAuthRealmTotpSecret.save(handle, "12", "Bob", "Roe", "bob", "SECRET2");

            assertEquals(2, GdmAuthRealmTotpSecret.all(handle).size());
            assertEquals("SECRET1", GdmAuthRealmTotpSecret.getByShopperId(handle, "123").getSecret());
            assertEquals("SECRET2", GdmAuthRealmTotpSecret.getByShopperId(handle, "12").getSecret());
            assertNull(GdmAuthRealmTotpSecret.getByShopperId(handle, "1"));
        } finally {
            handle.close();
        }
    }
}
