package app.timeline;

import java.util.TreeMap;

import app.account.TimelineEvent;
import log.Logger2;
import log.Logs;

/**
 * EventStore to keep track and manipulate the local, in-memory cache of events
 */
public abstract class AbstractEventStore implements EventStore {


    /**
     * Shared by all stores; see EventComparator for how a placeholder and its tagged counterpart
     * compare as equal.
     */
    protected static final EventComparator comparator = new EventComparator();
    /**
     * Tracks the current sync state of each thread IDs that have been synced since the app started
     */
    protected TreeMap<String, SyncState> threadStates = new TreeMap<>();
    private Logger2 logger = Logs.getLogger(AbstractEventStore.class);
    private TreeMap<String, TimelineEvent> placeholders = new TreeMap<>();

    /**
     * Call into the thread state map to get the sync state
     *
     * @param threadId thread ID we want the state for
     * @return current sync state for the thread ID specified or No Snapshot if it cannot be found
     */
    @Override
    public synchronized SyncState getThreadStateOf(String threadId) {
        // An unknown thread ID yields NoSnapshot, so this never returns null.
        SyncState state = threadStates.get(threadId);

        if (state != null) {
            return state;
        }

        return SyncState.NoSnapshot;
    }

    /**
     * Checks the placeholder map for the client tag of the event
     *
     * @param event event to check
     * @return true when the event passed in has a matching local placeholder
     */
    @Override
    public boolean hasPlaceholderOf(TimelineEvent event) {

        // A null event, or one with no client tag, never counts as having a placeholder.
        if (event != null && event.getClientTag() != null) {
            return placeholders.containsKey(event.getClientTag());
        }

        return false;
    }

    /**
     * update placeholder map and call to event store to remove it
     *
     * @param event marked for deletion in the store
     */
    @Override
    public void markEventForDeletion(TimelineEvent event) {

        // Only events whose client tag matches are recorded and removed; any other event is logged
        // and left in place.
        if (event.hasMatchingClientTag()) {
            logger.verbose("Deleting dummy event: " + event);
            // The event is recorded before removeEvent runs on the thread it belongs to.
            placeholders.put(event.getId(), event);
            removeEvent(event.getThreadId(), event.getId());

        } else {
            logger.warn("non placeholder event marked for deletion.  Ignoring.  " + event);
        }
    }

    /**
     * call to the thread state map to tag the state
     *
     * @param threadId thread ID
     * @param state    Sync State to be tagged to sync state
     */
    @Override
    public synchronized void storeThreadState(String threadId, SyncState state) {

        threadStates.put(threadId, state);

        // This reads back through getThreadStateOf. Java monitors are reentrant, so calling a
        // synchronized method here does not block.
        logger.verbose(
                String.format("New state for thread %s: %s",
                        threadId,
                        getThreadStateOf(threadId).toString()));
    }
}
