/*
 * Collects pending edits to the adapter's event list and applies them in a fixed order when run.
 * Each queue method wraps an event in a task and adds it to a TreeSet whose comparator puts
 * appends and inserts first, then removes, then changes. Tasks of the same kind are ordered by
 * hash code. run() walks that set, edits adapter.events directly and sends the matching
 * RecyclerView notification for each edit, logging and skipping any task that throws. Appends, and
 * inserts that land at the end, may smooth-scroll the list when the row before them is on screen.
 */
package com.landeto.gdm.telephony.ui.timeline;

import androidx.recyclerview.widget.RecyclerView;

import app.account.TimelineEvent;
import app.account.TimelineEventType;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import log.Logger2;
import log.Logs;

class EventTaskQueue implements Runnable {
    Logger2 LOG = Logs.getLogger(EventTaskQueue.class);

    /**
     * Ordered by TaskComparator, which never returns 0, so every added task is kept even if an
     * equal-looking one is already queued.
     */
    private TreeSet<Task> pendingTasks = new TreeSet<Task>(new TaskComparator());
    private final TimelineAdapter adapter;
    private final RecyclerView recyclerView;
    /**
     * Used only by InsertTask to decide whether a new event goes before or after its neighbour.
     */
    private final Comparator<TimelineEvent> comparator;

    EventTaskQueue(TimelineAdapter adapter, RecyclerView recyclerView, Comparator<TimelineEvent> comparator) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.comparator = comparator;
    }

    /**
     * Only the row at position - 1 is checked, so the list follows a new event only when the row
     * just before it is visible.
     */
    private void scrollIfNeeded(final int position) {
        // if the viewholder before the new one is being shown, scroll to the
        // new event.
        final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position - 1);
        if (viewHolder != null && viewHolder.itemView.isShown()) {
            recyclerView.smoothScrollToPosition(position);
        }

    }

    /**
     * Add a task to append the new TimelineEvent.
     */
    public void queueAppend(TimelineEvent event) {
        LOG.verbose("addAppendTask: " + event);
        pendingTasks.add(new AppendTask(event));
    }

    void queueChange(TimelineEvent oldEvent, TimelineEvent newEvent) {
        LOG.verbose("addChangeTask old: " + oldEvent);
        LOG.verbose("addChangeTask new: " + newEvent);
        pendingTasks.add(new ChangeTask(oldEvent, newEvent));
    }

    void queueInsert(TimelineEvent oldEvent, TimelineEvent event) {
        LOG.verbose("addInsertTask event (" + oldEvent + "):" + event);
        final InsertTask insertTask = new InsertTask(oldEvent, event);
        pendingTasks.add(insertTask);
    }

    void queueRemove(TimelineEvent event) {
        LOG.verbose("addRemoveTask: " + event);
        pendingTasks.add(new RemoveTask(event));
    }

    @Override
    public void run() {
        // Tasks come out in comparator order, so a remove or change can find an event that an
        // append or insert added earlier in the same run.
        Iterator<Task> i = pendingTasks.iterator();
        Task runnable;
        while (i.hasNext()) {
            runnable = i.next();
            try {
                // A failing task is logged and the loop goes on with the next one.
                runnable.run();
            } catch (Exception ex) {
                LOG.error("error running task: " + runnable + " ex: " + ex);
            }
        }
    }

    private class TaskComparator implements Comparator<Task> {

        @Override
        public int compare(Task task1, Task task2) {
            // Tasks of the same kind are ordered by hash code, and equal hashes give -1, so no two
            // tasks ever compare as equal.
            if (task1.getClass().equals(task2.getClass())) {
                if (task1.hashCode() > task2.hashCode()) {
                    return 1;
                }
                return -1;
            }
            // Make sure we always do changes after removes
            if (task1 instanceof ChangeTask && !(task2 instanceof ChangeTask)) {
                return 1;
            }

            // Make sure we always do changes after removes
            if (task2 instanceof ChangeTask && !(task1 instanceof ChangeTask)) {
                return -1;
            }


            // Removes run after appends and inserts
            if (task1 instanceof RemoveTask && !(task2 instanceof RemoveTask)) {
                return 1;
            }

            // Removes run after appends and inserts
            if (task2 instanceof RemoveTask && !(task1 instanceof RemoveTask)) {
                return -1;
            }

            // Only an AppendTask paired with an InsertTask gets this far; they are ordered by hash
            // code like tasks of one kind.
            if (task1.hashCode() > task2.hashCode()) {
                return 1;
            }

            return -1;
        }
    }

    /**
     * Base for the four queued operations. For a ChangeTask, event is the event being replaced.
     */
    private abstract class Task implements Runnable {
        protected final TimelineEvent event;

        private Task(final TimelineEvent event) {
            this.event = event;
        }
    }

    class AppendTask extends Task {
        public AppendTask(TimelineEvent timelineEvent) {
            super(timelineEvent);
        }

        @Override
        public void run() {
            // The new row is announced only when add reports that the list changed. Its position
            // is the last index, e.g. 4 after the list grows to 5. The scroll check runs before
            // the notification.
            if (adapter.events.add(event)) {
                final int newPosition = adapter.events.size() - 1;

                scrollIfNeeded(newPosition);

                adapter.notifyItemInserted(newPosition);
            }
        }
    }

    class InsertTask extends Task {
        final TimelineEvent oldEvent;

        public InsertTask(TimelineEvent oldEvent, TimelineEvent newEvent) {
            super(newEvent);
            this.oldEvent = oldEvent;
        }

        @Override
        public void run() {
            final int originalSize = adapter.events.size();

            // Does nothing when oldEvent is no longer in the list.
            int previousEventPosition = adapter.events.indexOf(oldEvent);
            if (previousEventPosition > -1) {

                // The new event goes just before oldEvent when the comparator ranks it lower,
                // otherwise just after. With oldEvent at index 3, a later event lands at 4; an
                // earlier one lands at 3 and pushes oldEvent to 4.
                int insertionPosition = previousEventPosition + (comparator.compare(event, oldEvent) < 0 ? 0 : 1);
                adapter.events.add(insertionPosition, event);
                // Notifies only if the list really grew, and considers scrolling only when the
                // event landed at the end.
                if (adapter.events.size() > originalSize) {
                    if (insertionPosition == adapter.events.size() - 1) {
                        scrollIfNeeded(adapter.events.size() - 1);
                    }
                    adapter.notifyItemInserted(insertionPosition);
                }
            }
        }
    }

    class ChangeTask extends Task {
        private final TimelineEvent newEvent;

        public ChangeTask(TimelineEvent oldEvent, TimelineEvent newEvent) {
            super(oldEvent);
            this.newEvent = newEvent;
        }

        @Override
        public void run() {
            int index = adapter.events.indexOf(event);
            if (index >= 0) {
                // Replacing at the same index keeps the row in place, so a single
                // notifyItemChanged covers it.
                final TimelineEvent removedEvent = adapter.events.remove(index);
                adapter.events.add(index, newEvent);

                // When an outgoing MMS is replaced by another outgoing MMS and the old one has a
                // matching client tag, both go to the adapter's media binder through replaceEvent.
                if (removedEvent.getType().equals(TimelineEventType.OutgoingMms) &&
                        newEvent.getType().equals(TimelineEventType.OutgoingMms) &&
                        removedEvent.hasMatchingClientTag()) {
                    adapter.replaceEvent(newEvent, removedEvent);
                }

                adapter.notifyItemChanged(index);
            }
        }
    }

    class RemoveTask extends Task {
        public RemoveTask(TimelineEvent event) {
            super(event);
        }

        @Override
        public void run() {
            // Events not found in the list are ignored.
            int index = adapter.events.indexOf(event);
            if (index >= 0) {
                adapter.events.remove(index);
                adapter.notifyItemRemoved(index);
            }
        }
    }
}
