/*
 * Keeps one shared Heartbeat in a static field: setInstance stores it and getInstance returns it,
 * throwing GdmAuthRuntimeException while none has been set.
 */
package auth.heartbeat3;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

public class HeartbeatHolder {
    private static Heartbeat instance;

    public static Heartbeat getInstance() {
        if (instance == null) {
            throw new GdmAuthRuntimeException("init method must be called from Application onCreate method before first use");
        }
        return instance;
    }

    public static void setInstance(Heartbeat hb) {
        instance = hb;
    }

}
