/*
 * Severity levels from least to most severe, matching AndroidLogger's Log calls.
 */
package app.log

enum class LogLevel {VERBOSE, DEBUG, INFO, WARNING, ERROR, WTF}
