package app.log

abstract class LogMessage(val level: LogLevel, val message: String) {

    /**
     * Resolved during construction, so the tag names the class that created the message rather
     * than the one logging it.
     */
    val tag = resolveTag()

    private fun resolveTag(): String? {
        val stackTrace = Thread.currentThread().stackTrace
        // The calling class sits four frames after the java.lang.Thread frame
        val i = stackTrace.indexOfFirst {
            it.className == "java.lang.Thread"
        } + 4
        // With no java.lang.Thread frame the index becomes 3; an index past the end gives a null
        // tag.
        return stackTrace.getOrNull(i)?.className
    }
}
