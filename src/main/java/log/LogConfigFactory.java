package log;

/**
 * Makes the LogConfig that LogConfig.getInstance() hands out.
 */
public interface LogConfigFactory {
    LogConfig create();
}
