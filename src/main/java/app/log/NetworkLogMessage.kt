/*
 * A log message whose text gets the "[NETWORK] " prefix before LogMessage stores it.
 */
package app.log

class NetworkLogMessage(level: LogLevel, message: String) : LogMessage(level, "[NETWORK] $message")
