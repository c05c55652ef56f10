package auth.heartbeat3;

/**
 * The periodic token heartbeat: started while a session is open, stopped when it ends.
 */
public interface Heartbeat {
    void start();

    void stop();
}
