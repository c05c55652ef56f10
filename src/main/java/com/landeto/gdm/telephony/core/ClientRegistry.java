package com.landeto.gdm.telephony.core;

import bus.MessageBus;

/**
 * One bus per concern, so a subscriber on one bus never gets events posted to another.
 */
public class ClientRegistry {
    /**
     * Unhandled events are neither logged nor reposted.
     */
    private static MessageBus timeline = MessageBus.builder().logUnhandledEvents(false).postUnhandledEvents(false).build();
    private static MessageBus network = MessageBus.builder().logUnhandledEvents(false).postUnhandledEvents(false).build();
    private static MessageBus accountLifecycle = MessageBus.builder().logUnhandledEvents(false).postUnhandledEvents(false).build();
    private static MessageBus contacts = MessageBus.builder().logUnhandledEvents(false).postUnhandledEvents(false).build();
    private static MessageBus env;
    private static MessageBus featureFlags = MessageBus.builder().logUnhandledEvents(false).postUnhandledEvents(false).build();
    private static MessageBus calls = MessageBus.builder().logUnhandledEvents(false).postUnhandledEvents(false).build();

    public static MessageBus getCalls() {
        return calls;
    }

    public static MessageBus getContacts() {
        return contacts;
    }

    /**
     * Unlike the other buses, this one is only built on first access.
     */
    public static MessageBus getEnv() {
        if (env == null) {
            env = MessageBus.builder().logUnhandledEvents(false).postUnhandledEvents(false).build();
        }
        return env;
    }

    public static MessageBus getFeatureFlags() {
        return featureFlags;
    }

    public static MessageBus getNetwork() {
        return network;
    }

    public static MessageBus getTimeline() {
        return timeline;
    }

    public static MessageBus getAccountLifecycle() {
        return accountLifecycle;
    }
}
