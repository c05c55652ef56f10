/*
 * Registers a plain subscriber on the timeline bus and posts on both the network and timeline
 * buses. Only the timeline post made before unregistering may reach it.
 */
package com.landeto.gdm.telephony.core;

import static org.junit.Assert.assertEquals;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's buses (EventBus 2.4): one per concern, delivering to onEvent* handlers. */
@RunWith(RobolectricTestRunner.class)
public class ClientRegistryTest {

    public static class Screen {
        final List<String> received = new ArrayList<>();

        /**
         * EventBus 2.4 finds handlers by the onEvent name prefix; a post from the main thread to a
         * MainThread handler is delivered at once, so the list can be checked straight after.
         */
        public void onEventMainThread(String event) {
            received.add(event);
        }
    }

    @Test
    public void aHandlerGetsTheEventsOfItsOwnBusOnly() {
        Screen screen = new Screen();
        ClientRegistry.getTimeline().register(screen);
        ClientRegistry.getNetwork().post("network event");
        ClientRegistry.getTimeline().post("threads synced");
        ClientRegistry.getTimeline().unregister(screen);
        ClientRegistry.getTimeline().post("after unregister");
        assertEquals(List.of("threads synced"), screen.received);
    }
}
