/*
 * A destination for log messages; LoggerRegistry forwards each message to every added
 * implementation.
 */
package app.log

interface Logger2 {

    fun log(message: LogMessage)
}
