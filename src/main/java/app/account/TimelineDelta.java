/*
 * Gson-mapped delta for the whole timeline: a ThreadChanges summary, the message threads that were
 * modified and the ids listed as removed.
 */
package app.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimelineDelta {
    @SerializedName("Timeline")
    private ThreadChanges timeline;

    @SerializedName("Modified")
    private List<MessageThread> modified;

    @SerializedName("Removed")
    private String[] removed;

    public List<MessageThread> getModified() {
        return modified;
    }

    public String[] getRemoved() {
        return removed;
    }

    public ThreadChanges getTimeline() {
        return timeline;
    }


}
