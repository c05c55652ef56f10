/*
 * LoggerFactory that is always enabled and hands out loggers that write to Android Logcat. Each
 * logger is tagged with the fully qualified name of the requesting class, and every getLogger2
 * call builds a new LogcatLogger, with nothing cached.
 */
package log;

import android.util.Log;

import com.landeto.gdm.shared.core.GdmSharedRuntimeException;

public class DefaultLoggerFactory implements LoggerFactory {
    public boolean isEnabled() {
        return true;
    }

    public Logger2 getLogger2(Class<?> clazz) {
        // A null class is refused with GdmSharedRuntimeException, rather than failing later inside
        // getName.
        if (clazz == null) {
            throw new GdmSharedRuntimeException("Class cannot be null in getLogger");
        }

        String tag = clazz.getName();
        return new LogcatLogger(tag);
    }

    /**
     * Each level maps onto the Log method of the same severity, for example warn to Log.w, using
     * the tag fixed at construction.
     */
    private class LogcatLogger implements Logger2 {

        private final String tag;

        public LogcatLogger(String tag) {
            this.tag = tag;
        }

        public void verbose(String message) {
            Log.v(tag, message);
        }

        public void debug(String message) {
            Log.d(tag, message);
        }

        public void info(String message) {
            Log.i(tag, message);
        }

        public void warn(String message) {
            Log.w(tag, message);
        }

        @Override
        public void warn(String message, Throwable throwable) {
            Log.w(tag, message, throwable);
        }

        public void error(String message) {
            Log.e(tag, message);
        }

        public void error(String message, Throwable throwable) {
            Log.e(tag, message, throwable);
        }
    }
}
