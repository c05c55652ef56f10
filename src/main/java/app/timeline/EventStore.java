package app.timeline;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import app.account.TimelineEvent;

/**
 * Interface of an event store to manage the records of events prefetched 
 */
public interface EventStore {
    /**
     * The id in these methods is a thread ID; AbstractEventStore passes event.getThreadId() to
     * removeEvent.
     */
    public void updateEvents(String id, List<TimelineEvent> events);

    public void addEvent(String id, TimelineEvent event);

    public TreeSet<TimelineEvent> getEvents(String id);

    public void clearThread(String id);
    
    public void clearAll();

    /**
     * Call into the thread state map to get the sync state
     *
     * @param threadId thread ID we want the state for
     * @return current sync state for the thread ID specified
     */
    SyncState getThreadStateOf(String threadId);

    /**
     * call to the thread state map to tag the state
     *
     * @param threadId thread ID
     * @param state    Sync State to be tagged to sync state
     */
    void storeThreadState(String threadId, SyncState state);

    /**
     * @param event event to check
     * @return true when the event passed in has a matching local placeholder
     */
    boolean hasPlaceholderOf(TimelineEvent event);

    /**
     * update placeholder map and call to event store to remove it
     *
     * @param event marked for deletion in the store
     */
    void markEventForDeletion(TimelineEvent event);

    void updateEvent(String id, TimelineEvent event);

    /**
     * markEventForDeletion in AbstractEventStore calls this after recording the placeholder.
     */
    void removeEvent(String id, String eventId);

    void removeEventIds(String id, List<String> eventIds);

    ArrayList<String> findEventIds(String[] ids, Date checkDate);

}
