/*
 * Process-wide logging configuration that holds the LoggerFactory read by Logs. getInstance lazily
 * creates one instance through the default factory under a class lock. setLoggerFactory must then
 * be given an enabled factory before any logger is requested.
 */
package log;

import android.util.Log;

public class LogConfig {
    private static LogConfig instance = null;
    private LoggerFactory loggerFactory;
    private static LogConfigFactory defaultConfigFactory = new DefaultLogConfigFactory();

    public static LogConfig getInstance() {
        synchronized (LogConfig.class) {
            if (instance == null) {
                Log.i("GdmLogConfig", "creating GdmLogConfig instance");
                instance = defaultConfigFactory.create();
                Log.i("GdmLogConfig", "created GdmLogConfig instance: " + instance);
            }
        }
        return instance;
    }

    public LoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    /**
     * Sets the logger factory, but checks if its enabled
     * @return true if enabled, otherwise false
     */
    public boolean setLoggerFactory(LoggerFactory loggerFactory) {
        // A disabled factory is ignored and any factory already set stays in place; a null
        // argument throws here.
        boolean enabled = loggerFactory.isEnabled();
        if (enabled) {
            this.loggerFactory = loggerFactory;
        }
        return enabled;
    }
}
