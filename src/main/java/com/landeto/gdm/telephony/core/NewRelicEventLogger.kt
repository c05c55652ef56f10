package com.landeto.gdm.telephony.core

import com.landeto.gdm.auth.persistence.AccountStore
import com.newrelic.agent.android.NewRelic
import log.LoggerFactory

/**
 * NewRelic object contains a set of apis to instrumentation & logging to NewRelic.
 */
object NewRelicEventLogger {

    private val logger = LoggerFactory.getLogger(NewRelicEventLogger::class.java)

    /**
     * Get attributes that is common to all events.
     */
    private fun getDefaultAttributes(): Map<String, String> {

        // Shopper ID
        val shopperId = AccountStore.getInstance().currentSession
            ?.token
            ?.shopperId
            .orEmpty()

        // With no session or token the shopper ID is an empty string, so every event still carries
        // the key.
        val shopperIdPair = Pair(AttributeKey.SHOPPER_ID.key, shopperId)
        return mapOf(shopperIdPair)
    }

    /**
     * Creates a log instance with given details, adds it in NewRelic logger service.
     * Returns a success boolean.
     */
    private fun recordLog(description: String, logLevel: LogLevel): Boolean {
        val logKeyPairs = mapOf(Pair(LogKey.LOG_DESC.key, description),
            Pair(LogKey.LOG_LEVEL.key, logLevel.level))

        // The defaults are on the right of the sum, so on a key clash the shopper ID wins over the
        // log pairs.
        val attributes = logKeyPairs + getDefaultAttributes()
        // The agent's result is returned without being logged locally, unlike in recordEvent.
        return NewRelic.recordCustomEvent(EventType.LOGS.type, TelephonyEvent.LOG_EVENT.eventName, attributes)
    }

    /**
     * Log error with given description to NewRelic.
     */
    fun logError(description: String): Boolean = recordLog(description, LogLevel.ERROR)

    /**
     * Record any Instrumentation event with its attributes.
     * Attributes Map is an optional field.
     */
    fun recordEvent(eventName: String, eventAttributes: Map<String, Any> = emptyMap()): Boolean {
        // Map plus keeps the right-hand entries, so a caller's shopperId value is always replaced
        // by the session's.
        val attributes = eventAttributes + getDefaultAttributes()
        val isRecorded = NewRelic.recordCustomEvent(EventType.INSTRUMENTATION.type, eventName, attributes)
        if (isRecorded)
            logger.info("NewRelic Agent event logging success for event: $eventName")
        else
            logger.error("NewRelic Agent event logging failed for event: $eventName")
        return isRecorded
    }

    /**
     * Log info with given description to NewRelic.
     */
    fun logInfo(description: String): Boolean = recordLog(description, LogLevel.INFO)
}
