package com.landeto.gdm.telephony.core

/**
 * Log Level attribute values for Logs Instrumentation Events.
 */
enum class LogLevel(val level: String) {
    /**
     * The level text, including its leading symbol, is sent as the logLevel attribute.
     */
    INFO("\uD83D\uDC99 [Info]"),

    ERROR("❤\uFE0F [Error]");
}
