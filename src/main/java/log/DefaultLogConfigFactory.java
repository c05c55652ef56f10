/*
 * Default LogConfigFactory; each create call returns a new LogConfig with no logger factory set.
 */
package log;

public class DefaultLogConfigFactory implements LogConfigFactory {
    @Override
    public LogConfig create() {
        return new LogConfig();
    }
}
