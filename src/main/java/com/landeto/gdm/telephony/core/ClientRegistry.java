/*
 * Holds seven process-wide EventBus instances, one per topic, each built so that an event with no
 * subscriber is neither logged nor re-posted as a NoSubscriberEvent. Publishers and subscribers of
 * a topic meet only by going through the same static getter, so a subscriber registered on one bus
 * never sees posts made to another.
 */
package com.landeto.gdm.telephony.core;

import de.greenrobot.event.EventBus;

public class ClientRegistry {
    private static EventBus timeline = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    private static EventBus network = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    private static EventBus accountLifecycle = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    private static EventBus contacts = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    /**
     * Unlike the other buses, this one is not built when the class loads; getEnv builds it on the
     * first call.
     */
    private static EventBus env;
    private static EventBus featureFlags = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    private static EventBus calls = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

    public static EventBus getCalls() {
        return calls;
    }

    public static EventBus getContacts() {
        return contacts;
    }

    public static EventBus getEnv() {
        // The first call builds the bus, and later calls return that same instance.
        if (env == null) {
            env = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
        }
        return env;
    }

    public static EventBus getFeatureFlags() {
        return featureFlags;
    }

    public static EventBus getNetwork() {
        return network;
    }

    public static EventBus getTimeline() {
        return timeline;
    }

    public static EventBus getAccountLifecycle() {
        return accountLifecycle;
    }
}
