/*
 * Carries a thread-summary sync outcome as a single status value fixed at construction.
 * TimelineController posts one with ThreadsUpdated on the timeline bus after refreshing its thread
 * list.
 */
package app.timeline;

public class ThreadsSyncEvent {

    public enum ThreadsSyncStatus
    {
        ThreadsUpdated(0),
        ThreadsSyncFailed(1),
        ThreadsAlreadyUpToDate(2);

        private int typeValue;
        ThreadsSyncStatus(int is)
        {
            typeValue = is;
        }
    }

    private ThreadsSyncStatus status;

    ThreadsSyncEvent(ThreadsSyncStatus status)
    {
        this.status = status;
    }

    public ThreadsSyncStatus getStatus()
    {
        return status;
    }
}
