/*
 * Holds the outcome of an events sync: one of three status values and a free-text message. Both
 * are set by the constructor and then only read back through the getters.
 */
package app.timeline;

public class EventsSyncResult {

    public enum EventsSyncStatus
    {
        EventsUpdated(0),
        EventsSyncFailed(1),
        EventsAlreadyUpToDate(2);

        private int typeValue;
        EventsSyncStatus(int is)
        {
            typeValue = is;
        }
    }

    private EventsSyncStatus status;
    private String message;

    public EventsSyncResult(EventsSyncStatus status, String message)
    {
        this.status = status;
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public EventsSyncStatus getStatus()
    {
        return status;
    }

}
