/*
 * Sends each LogMessage to Android's Log, choosing the call that matches its level.
 */
package app.log

import android.util.Log

class AndroidLogger : Logger2 {

    override fun log(message: LogMessage) {
        when (message.level) {
            // The tag may be null when LogMessage finds no caller frame.
            LogLevel.VERBOSE -> Log.v(message.tag, message.message)
            LogLevel.DEBUG -> Log.d(message.tag, message.message)
            LogLevel.INFO -> Log.i(message.tag, message.message)
            LogLevel.WARNING -> Log.w(message.tag, message.message)
            LogLevel.ERROR -> Log.e(message.tag, message.message)
            LogLevel.WTF -> Log.wtf(message.tag, message.message)
        }
    }
}
