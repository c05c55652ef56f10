package log;

import com.landeto.gdm.shared.core.GdmSharedRuntimeException;

/**
 * This class uses the LogConfig to return a logger for the
 * configured logger factory
 */
public class Logs {

    /**
     * Throws when no factory is set, including when every factory offered was disabled.
     */
    public static Logger2 getLogger(Class<?> clazz) {
        LoggerFactory loggerFactory = LogConfig.getInstance().getLoggerFactory();
        if (loggerFactory == null) {
            throw new GdmSharedRuntimeException("No logger factory initialized.  Must call GdmLogConfig.setFactory at app start");
        }
        return loggerFactory.getLogger2(clazz);
    }
}
