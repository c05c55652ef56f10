/*
 * Holds one process-wide set of separate greenrobot EventBus instances, so different parts of the
 * app post and subscribe on shared buses instead of the default bus. getInstance creates the
 * holder on its first call and returns that same object afterwards, so every caller sees the same
 * bus fields. All fourteen buses are built the same way: when an event is posted that nobody
 * subscribes to, the bus neither logs a message nor sends a NoSubscriberEvent. The fields are
 * public and not final, so any code holding the instance can reach or replace them.
 */
package app.config;

import de.greenrobot.event.EventBus;

public class OptionsHolder {

    private static OptionsHolder instance;

    /**
     * Each bus is its own instance: a subscriber registered here receives nothing posted to any of
     * the other buses, even for the same event class.
     */
    public EventBus primaryOptions = EventBus.builder()
                                                             .logNoSubscriberMessages(false)
                                                             .sendNoSubscriberEvent(false)
                                                             .build();


    public EventBus secondaryOptions = EventBus.builder()
                                                               .logNoSubscriberMessages(false)
                                                               .sendNoSubscriberEvent(false)
                                                               .build();


    public EventBus tertiaryOptions = EventBus.builder()
                                                              .logNoSubscriberMessages(false)
                                                              .sendNoSubscriberEvent(false)
                                                              .build();


    public EventBus quaternaryOptions = EventBus.builder()
                                                                 .logNoSubscriberMessages(false)
                                                                 .sendNoSubscriberEvent(false)
                                                                 .build();


    public EventBus quinaryOptions = EventBus.builder()
                                                             .logNoSubscriberMessages(false)
                                                             .sendNoSubscriberEvent(false)
                                                             .build();


    public EventBus senaryOptions = EventBus.builder()
                                                            .logNoSubscriberMessages(false)
                                                            .sendNoSubscriberEvent(false)
                                                            .build();


    /**
     * The auth UI's buses: sign-in state and start, tracking, account, screen, vCart and web view
     * events.
     */
    public EventBus signInStateEvents = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    public EventBus signInStartedEvents = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    public EventBus trackingEvents = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    public EventBus accountEvents = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    public EventBus events = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    public EventBus vCartEvents = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    public EventBus webViewEvents = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    public EventBus urlMatchEvents = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();


    /**
     * Creates the holder lazily, so the buses are built only when the first caller asks for them.
     */
    public static OptionsHolder getInstance() {

        if (instance == null) {

            instance = new OptionsHolder();
        }

        return instance;
    }
}
