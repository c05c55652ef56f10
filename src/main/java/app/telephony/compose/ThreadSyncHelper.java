package app.telephony.compose;

import com.landeto.gdm.telephony.core.NetworkMonitor;

import app.timeline.TimelineController2;
import log.Logger2;

/**
 * Checks for a screen whether it can reach the server (network up, timeline started).
 */
public class ThreadSyncHelper {

    private final Logger2 logger;

    public ThreadSyncHelper(Logger2 logger) {
        this.logger = logger;
    }

    public boolean isConnected() {
        return NetworkMonitor.getInstance().isNetworkAvailable();
    }

    /**
     * True when the network is up and the timeline controller is started.
     */
    public boolean isReady() {
        return isConnected() && TimelineController2.getInstance() != null;
    }

    /**
     * The connectivity check its callers run off the main thread (the A2P banner reads its answer): true when
     * ready. It starts no sync itself: called after every threads-sync event, a sync here made the sync loop
     * forever (each answer posts the next event).
     */
    public boolean sync() {
        if (!isReady()) {
            logger.info("Threads not synced: no network or no timeline yet");
            return false;
        }
        return true;
    }
}
