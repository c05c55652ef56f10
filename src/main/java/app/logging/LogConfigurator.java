/*
 * Implements LoggerFactory on java.util.logging. isEnabled creates the custom levels, reads a
 * logging properties file from the app assets into the global LogManager and, when a log file name
 * was given, replaces existing FileHandlers with a new one writing into the app's files directory.
 * getLogger2 hands out one cached JavaUtilLogger per class name. isEnabled has to run before those
 * loggers log, because it creates the levels they use; each further call reloads the configuration
 * and installs a fresh file handler.
 */
package app.logging;

import android.content.Context;
import android.util.Log;

import com.landeto.gdm.shared.core.GdmSharedRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import app.util2.StringUtils;
import log.Logger2;
import log.LoggerFactory;

/**
 * {@link LoggerFactory} implementation based on {@code java.util.logging} that enables file logging.
 */
public class LogConfigurator implements LoggerFactory {

    private final Context context;
    private final String configPath;

    /**
     * Keyed by fully qualified class name, so repeated getLogger2 calls for the same class return
     * the same wrapper.
     */
    private Map<String, JavaUtilLogger> loggers = new HashMap<>();
    /**
     * Becomes true only once configuration and any file handler have loaded without an exception,
     * and is never reset, so isEnabled reports whether any load has succeeded.
     */
    private boolean configured = false;
    private String logFileName;
    private boolean fileHandlerAdded = false;
    public static final String TAG = "r6.c";

    public LogConfigurator(Context context, String configFile, String logFileName) {
        this.context = context;
        this.configPath = configFile;
        this.logFileName = logFileName;
    }

    /**
     * An IOException from opening, reading or adding the file handler propagates to isEnabled and
     * leaves configured unchanged.
     */
    private void loadConfig(Context context, String configFileName) throws IOException {
        InputStream inputStream = context.getAssets().open(configFileName);
        LogManager.getLogManager().readConfiguration(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("TestApp", "Could not close logging.properties inputStream!");
            }
        }

        // Old FileHandlers are removed first so that reconfiguring does not leave several handlers
        // writing files at once.
        if (logFileName != null) {
            removeFileHandlers();
            addFileHandler(logFileName);
            fileHandlerAdded = true;
        }
        configured = true;
    }

    private void addFileHandler(String logFileName) throws IOException {
        String logPath = resolveLogPath(logFileName);
        Log.d(TAG, "user logfile path: " + logPath);

        // FileHandler treats logPath as a pattern, so % sequences in the file name are expanded by
        // java.util.logging; the DEBUG level equals FINE, so VERBOSE (FINEST) records are not
        // written to the file.
        Handler handler = new FileHandler(logPath);
        handler.setLevel(LogLevels.debugLevel);
        handler.setFormatter(new LogRecordFormatter());
        // Records from loggers below the com.landeto namespace reach this handler through parent
        // handlers, subject to each logger's own level.
        Logger logger = Logger.getLogger("com.landeto");
        logger.addHandler(handler);
    }

    /**
     * Example: a files directory ending in "files" and the name "app.log" give
     * ".../files/app.log"; a name starting with "/" would produce "//", which replaceAll collapses
     * to a single slash.
     */
    private String resolveLogPath(String logFileName) {
        String logPath = context.getFilesDir().getAbsolutePath();
        if(!logPath.endsWith("/")) {
            logPath += "/";
        }
        logPath += "" + logFileName;
        logPath = logPath.replaceAll("//", "/");
        return logPath;
    }

    private void removeFileHandlers() {

        // Walks every logger registered with the LogManager, since a FileHandler from an earlier
        // configuration may be attached to any of them.
        Enumeration<String> loggerNames = LogManager.getLogManager().getLoggerNames();

        while(loggerNames.hasMoreElements()) {

            String loggerName = loggerNames.nextElement();
            // The root logger is registered under the empty name, so this skip leaves any
            // FileHandler on the root logger in place.
            if(StringUtils.isNullOrEmpty(loggerName)) {
                continue;
            }

            // The LogManager can return null for a name whose logger has been garbage collected
            // since the names were listed.
            final Logger logger = LogManager.getLogManager().getLogger(loggerName);
            if(logger == null) {
                Log.d(TAG, "failed to find logger for " + loggerName);
                continue;
            }

            Log.d(TAG, "logger [" + loggerName + "] " + logger);

            Handler[] availableHandlers = logger.getHandlers();
            if(availableHandlers == null) {
                Log.d(TAG, "Logger [" + loggerName + "] had no associated handlers ");
                continue;
            }

            for (Handler h : availableHandlers) {
                if(h instanceof FileHandler) {
                    logger.removeHandler(h);
                }
            }
        }
    }

    @Override
    public Logger2 getLogger2(Class clazz) {
        // A null class throws GdmSharedRuntimeException rather than returning a logger.
        if (null == clazz) {
            throw new GdmSharedRuntimeException("Class cannot be null in getLogger");
        }

        JavaUtilLogger result = loggers.get(clazz.getName());
        if (null == result) {
            java.util.logging.Logger juLogger = java.util.logging.Logger.getLogger(clazz.getName());
            result = new JavaUtilLogger(clazz.getName(), juLogger);
            Log.i(TAG, "created java.util logger: " + result);
            loggers.put(clazz.getName(), result);
        }
        return result;

    }

    /**
     * Every call recreates the levels and reloads the configuration; an IOException is logged and
     * swallowed, and the return value is whatever configured holds afterwards.
     */
    @Override
    public boolean isEnabled() {
        LogLevels.initLevels();
        try {
            loadConfig(context, configPath);
        } catch (IOException e) {
            Log.e(TAG, "unable to config java.util.logging. ", e);
        }
        return configured;
    }
}
