package com.landeto.gdm.telephony.core

/**
 * New Relic Instrumentation event types, broadly categorizes events.
 */
enum class EventType(val type: String) {
    /**
     * recordEvent files events under this type, and recordLog files log entries under LOGS.
     */
    INSTRUMENTATION("SmartLineEvents"),

    LOGS("SmartLineLogs");
}
