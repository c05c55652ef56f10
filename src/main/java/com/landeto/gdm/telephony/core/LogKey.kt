package com.landeto.gdm.telephony.core

/**
 * Attribute keys specific to Logging Instrumentation Events
 */
enum class LogKey(val key:String) {
    /**
     * recordLog fills both keys on every log event.
     */
    LOG_DESC("logDescription"),
    LOG_LEVEL("logLevel")
}
