package log;

/**
 * Factories reporting isEnabled false are refused by LogConfig.setLoggerFactory.
 */
public interface LoggerFactory {
    public boolean isEnabled();

    public Logger2 getLogger2(Class<?> clazz);

    /**
     * The logger of the factory set on LogConfig (see Logs).
     */
    static Logger2 getLogger(Class<?> clazz) {
        return Logs.getLogger(clazz);
    }
}
