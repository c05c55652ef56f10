package com.landeto.gdm.telephony.core

/**
 * New Relic Instrumentation event names, labels the type of event.
 */
enum class TelephonyEvent(val eventName: String) {
    /**
     * Each eventName is sent as is as the custom event name, so renaming one changes what gets
     * recorded.
     */
    INCOMING_CALL("Incoming Caller Id Swap"),

    PUSH_NOTIFICATION("pushNotification"),

    TIMELINE_EVENT_RECEIVED("timeline.eventReceived"),

    APP_LAUNCH("appLaunch"),

    APP_LAUNCH_STEP("appLaunchStep"),

    LOG_EVENT("newRelicAgentLogs"),

    IS_EMULATOR("isEmulator");
}
