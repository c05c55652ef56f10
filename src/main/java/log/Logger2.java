/*
 * Leveled logging contract in which warn and error may also take a Throwable.
 */
package log;

public interface Logger2 {
    void verbose(String message);
    void debug(String message);
    void info(String message);
    void warn(String message);
    void warn(String message, Throwable throwable);
    void error(String message);
    void error(String message, Throwable throwable);
}
