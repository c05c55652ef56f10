/*
 * Switches EnvironmentStore to TEST and checks its effects: EnvironmentHelper's API host,
 * Environment2's current value, and an EnvironmentChange posted on the env bus carrying the old
 * and new values. The finally block unregisters the listener and restores PROD, because the store
 * is a singleton that later tests also read.
 */
package com.landeto.gdm.telephony.core;

import static org.junit.Assert.assertEquals;

import networking.request.Environment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentStoreTest {

    public static class Listener {
        EnvironmentHelper.EnvironmentChange change;

        public void onEvent(EnvironmentHelper.EnvironmentChange change) {
            this.change = change;
        }
    }

    @Test
    public void switchingEnvironmentMovesHostsAndTellsTheEnvBus() {
        Listener listener = new Listener();
        ClientRegistry.getEnv().register(listener);
        try {
            EnvironmentStore.getInstance().setEnvironment(Environment.TEST);

            assertEquals("https://api.test-service.example", EnvironmentHelper.getInstance().getFlexlineUrl());
            assertEquals(Environment2.TEST, Environment2.getCurrent());
            // The old value is PROD only because the test starts there, which the finally block
            // keeps true for the next run.
            assertEquals(Environment.PROD, listener.change.oldEnv);
            assertEquals(Environment.TEST, listener.change.newEnv);
        } finally {
            ClientRegistry.getEnv().unregister(listener);
            EnvironmentStore.getInstance().setEnvironment(Environment.PROD);
        }
    }
}
