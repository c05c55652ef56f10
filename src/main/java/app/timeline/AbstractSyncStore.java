package app.timeline;

import log.Logger2;
import log.Logs;

/**
 * Abstract Sync Store to manage sync state  
 */
public abstract class AbstractSyncStore implements SyncStateStore {

    /**
     * One state covers the whole store and starts at NoSnapshot until setSyncState runs.
     * Per-thread states live in AbstractEventStore.
     */
    protected SyncState syncState = SyncState.NoSnapshot;

    Logger2 logger = Logs.getLogger(AbstractSyncStore.class);


    /**
     * method to get the sync state from the store
     * @return state
     */
    @Override
    public SyncState getSyncStateOf() {
        logger.debug("getSyncState");

        return syncState;
    }

    @Override
    public void setSyncState(SyncState state) {
        logger.debug("setSyncState: " + state);
        syncState = state;
    }
}
