/*
 * Passes each message to all loggers in the order added; a logger added twice receives every
 * message twice.
 */
package app.log

class LoggerRegistry {

    private val loggers = mutableListOf<Logger2>()

    fun log(message: LogMessage) {
        loggers.forEach { it.log(message) }
    }

    fun addLogger(logger: Logger2) {
        loggers += logger
    }
}
