package app.telephony.compose;

import com.landeto.gdm.telephony.core.NetworkMonitor;

import app.timeline.TimelineController2;
import log.Logger2;

/**
 * Checks the network for a screen and starts the thread sync when it can reach the server.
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
     * Syncs the threads when they are outdated; false, with nothing done, when not ready.
     */
    public boolean sync() {
        if (!isReady()) {
            logger.info("Threads not synced: no network or no timeline yet");
            return false;
        }
        TimelineController2.getInstance().syncThreadsIfOutdated();
        return true;
    }
}
