/*
 * Gson-mapped update for one message thread: the thread itself, the timeline events that were
 * modified and the ids listed as removed.
 */
package app.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThreadUpdate {
    @SerializedName("TimelineThread")
    private MessageThread thread;

    @SerializedName("Modified")
    private List<TimelineEvent> modified;

    @SerializedName("Removed")
    private List<String> removedIds;

    public List<TimelineEvent> getModified() {
        return modified;
    }

    public List<String> getRemovedIds() {
        return removedIds;
    }

    public MessageThread getThread() {
        return thread;
    }
}
