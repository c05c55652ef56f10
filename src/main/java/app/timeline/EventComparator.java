package app.timeline;

import java.util.Comparator;

import app.account.TimelineEvent;

/**
 * Class of a comparator to manage the records in the event store
 */
public class EventComparator implements Comparator<TimelineEvent> {
    /**
     * Returning 0 makes a TreeSet hold a placeholder and the event sharing its client tag as one
     * element, so no duplicate is added. Events with equal create times are ordered by id.
     */
    @Override
    public int compare(TimelineEvent lhs, TimelineEvent rhs) {

        // Handle case where lhs is placeholder of rhs.
        if (lhs.hasMatchingClientTag() && rhs.getClientTag() != null &&
                lhs.getClientTag().compareTo(rhs.getClientTag()) == 0) {

            return 0;
        }

        // Handle case where rhs is placeholder of lhs.
        if (rhs.hasMatchingClientTag() && lhs.getClientTag() != null &&
                rhs.getClientTag().compareTo(lhs.getClientTag()) == 0) {

            return 0;
        }

        // Default case, compare of create timestamp; distinct events created at the same time are
        // told apart by id.
        int byTime = lhs.getCreateTime().compareTo(rhs.getCreateTime());
        return byTime != 0 || lhs.getId() == null || rhs.getId() == null ? byTime : lhs.getId().compareTo(rhs.getId());
    }
}
