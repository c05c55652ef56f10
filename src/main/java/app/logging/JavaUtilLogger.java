/*
 * Adapts the Logger2 interface onto a java.util.logging Logger, sending every message first to
 * Android's Log under the wrapped logger's name and then to the java.util logger at one of the
 * custom levels in LogLevels. Those levels stay null until LogLevels.initLevels runs, which
 * LogConfigurator.isEnabled does, so that call must come before messages are logged through this
 * class.
 */
package app.logging;

import android.util.Log;

import log.Logger2;

/**
 * See {@link LogConfigurator}
 */
public class JavaUtilLogger implements Logger2 {
    /**
     * Read only by toString; the Android Log calls use the java.util logger's name instead.
     */
    private final String tag;
    private final java.util.logging.Logger logger;


    public JavaUtilLogger(String tag, java.util.logging.Logger logger) {
        this.tag = tag;
        this.logger = logger;
    }

    /**
     * Only the java.util record carries the throwable; the Android Log line gets the message
     * alone.
     */
    @Override
    public void warn(String message, Throwable throwable) {
        Log.w(logger.getName(), message);
        logger.log(LogLevels.warnLevel, message, throwable);
    }

    @Override
    public void debug(String message) {
        Log.d(logger.getName(), message);
        logger.log(LogLevels.debugLevel, message);
    }

    @Override
    public void error(String message) {
        Log.e(logger.getName(), message);
        logger.log(LogLevels.errorLevel, message);

    }

    @Override
    public void info(String message) {
        Log.i(logger.getName(), message);
        logger.log(LogLevels.infoLevel, message);

    }

    @Override
    public String toString() {
        return "GdmLogger (java.util):" + tag;
    }

    @Override
    public void verbose(String message) {
        Log.v(logger.getName(), message);
        logger.log(LogLevels.verboseLevel, message);

    }

    @Override
    public void warn(String message) {
        Log.w(logger.getName(), message);
        logger.log(LogLevels.warnLevel, message);

    }

    @Override
    public void error(String message, Throwable throwable) {
        Log.e(logger.getName(), message);
        logger.log(LogLevels.errorLevel, message, throwable);
    }
}
