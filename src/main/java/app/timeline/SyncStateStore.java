package app.timeline;

import java.util.Date;
import java.util.List;
import java.util.Set;

import app.account.MessageThread;

/**
 * Interface of a sync store to manage the sync state 
 */
public interface SyncStateStore {
    /**
     * method to get the sync state from the store
     *
     * @return state
     */
    SyncState getSyncStateOf();

    /**
     * method to manage the sync state from the store
     *
     * @param state
     */
    void setSyncState(SyncState state);

    /**
     * AbstractSyncStore implements only the state getter and setter. These thread and event
     * operations are left to concrete stores, along with their handling of unknown IDs and empty
     * lists.
     */
    boolean containsThread(String threadId);

    Set<String> getThreadIds();

    void insertEvent(MessageThread dummyEvent);

    void insertEvents(List<MessageThread> events);

    List<MessageThread> getQueuedEvents();

    List<MessageThread> getEventsForSync();

    MessageThread getEventById(String eventId);

    void updateSyncFlag(String eventId, boolean b);

    void flush();

    void reset();

    void markEventsSynced(String[] deletedEvents, Date pullDate);

    void removeEvent(MessageThread event);

    void clearAll();

    boolean isEventStored(String tag);

    Date getLastSyncDate();

    void setLastSyncDate(Date date);

    boolean isEventSynced(MessageThread event);

    void setSyncDate(String id, Date date);

    Date getThreadSyncDate(String id);
}
