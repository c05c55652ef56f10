package app.timeline;

/**
 * Maintained state.
 */
public enum SyncState {
    /**
     * Nothing has ever been synced in.
     */
    NoSnapshot(0),

    /**
     * Completely pulling down state from server.
     */
    InitialSyncInProgress(1),

    /**
     * At Rest
     */
    SyncIdle(2),

    /**
     * Resync in progress.
     */
    ResyncInProgress(3);

    SyncState(int value) {
    }
}
