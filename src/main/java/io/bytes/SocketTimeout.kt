package io.bytes

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

/**
 * On timeout the socket is closed, which makes threads blocked reading or writing it fail.
 */
internal class SocketTimeout
/**
 * [socket] socket to close when the timeout elapses.
 */
(private val socket: Socket) : Timeout2() {

    protected override fun newTimeoutException(cause: IOException?): IOException {
        val e = SocketTimeoutException("timeout")
        // The original failure, if any, is kept as the cause.
        if (cause != null) {
            e.initCause(cause)
        }
        return e
    }

    protected override fun timedOut() {
        // Close failures are only logged, so ordinary exceptions never escape timedOut.
        try {
            socket.close()
        } catch (e: Exception) {
            logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            if (e.isAndroidGetsocknameError()) {
                // Only this known assertion failure is tolerated; any other one is rethrown.
                logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
            } else {
                throw e
            }
        }
    }
}
