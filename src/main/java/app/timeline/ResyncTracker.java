/*
 * Keeps shared resync bookkeeping so that repeated socket or API triggers do not restart a resync
 * that is already recorded. The single instance built by init holds two things: a flag for the
 * thread summaries and a set of thread ids whose per-thread resync has begun. Every method locks
 * on that instance. resyncIfNeeded reads sync states from TimelineModels and asks
 * TimelineController2 to sync. resyncAllThreads and resyncThread first require SubscriptionManager
 * to report the selected number as subscribed. reset clears both records so every path can fire
 * again.
 */
package app.timeline;

import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.SelectedAccountManager;

import java.util.HashSet;
import java.util.Locale;

import log.Logger2;
import log.Logs;

public class ResyncTracker {
    private Logger2 logger;

    /**
     * Null until init runs, and getInstance returns whatever init last stored, so calling any
     * member before init fails.
     */
    private static ResyncTracker instance;
    /**
     * Thread ids that already had a per-thread resync started. Entries leave only through
     * removeResyncedThread or reset.
     */
    private HashSet<String> resyncedThreads;
    /**
     * True once a summaries resync has been started, or once markThreadsSynced has recorded the
     * summaries as current. While true, resyncIfNeeded and resyncAllThreads skip the summaries.
     */
    private boolean resyncStarted;

    public static ResyncTracker getInstance() {
        return instance;
    }

    public static void init() {
        instance = new ResyncTracker();
    }

    private ResyncTracker() {
        resyncedThreads = new HashSet<>();
        resyncStarted = false;
        logger = Logs.getLogger(ResyncTracker.class);
    }

    synchronized boolean isResyncStarted() {
        return resyncStarted;
    }

    synchronized void addResyncedThread(String id) {
        logger.verbose("Adding API Resynced Thread " + id);
        resyncedThreads.add(id);
    }

    /**
     * Returns the live set rather than a copy, so the caller sees later additions.
     */
    private synchronized HashSet<String> getResyncedThreads() {
        logger.verbose("Getting API Resynced Threads");
        return resyncedThreads;
    }

    /**
     * Clears both the thread set and the summaries flag, which makes every resync path in this
     * class eligible again.
     */
    public synchronized void reset() {
        resyncedThreads.clear();
        resyncStarted = false;
    }

    synchronized void resyncIfNeeded() {
        // Resync threads and foregrounded thread
        if (!resyncStarted && SelectedAccountManager.getInstance().getSelectedPhoneNumber() != null) {
            // The summaries state is read from the events model. NoSnapshot only asks for a sync
            // and leaves resyncStarted false. SyncIdle sets the flag and marks the model
            // ResyncInProgress before calling the controller, so a second subscription response
            // lands in the in-progress branch instead of starting another sync.
            SyncState threadsState = TimelineModels.getInstance().getEventsModel().getSyncStateOf();

            switch (threadsState) {
                case NoSnapshot:
                    TimelineController2.getInstance().syncThreadsIfOutdated();
                    break;
                case SyncIdle:
                    resyncStarted = true;
                    TimelineModels.getInstance().getEventsModel().setSyncState(SyncState.ResyncInProgress);
                    TimelineController2.getInstance().checkTimelineEditTime(1);
                    break;
                case InitialSyncInProgress:
                case ResyncInProgress:
                    logger.verbose("Socket subscribed, but sync for ThreadsModel still in progress. Will not create another attempt.");
                    break;
                default:
                    break;
            }
        }

        // This block runs whatever the summaries block did, and even when no account is selected;
        // a foregrounded thread already in the resynced set is skipped.
        String threadId = AppPreferences.getInstance().getForegroundedThread();
        if (threadId != null && !getResyncedThreads().contains(threadId)) {
            SyncState threadState = TimelineModels.getInstance().getThreadsModel().getThreadStateOf(threadId);

            // Same pattern per thread: NoSnapshot fetches the thread's events outright, while
            // SyncIdle records the id and marks the thread ResyncInProgress before asking the
            // controller to sync.
            switch (threadState) {
                case NoSnapshot:
                    TimelineController2.getInstance().resyncEvents(threadId);
                    break;
                case SyncIdle:
                    logger.verbose("Resyncing foregrounded thread " + threadId);
                    addResyncedThread(threadId);
                    TimelineModels.getInstance().getThreadsModel().storeThreadState(threadId, SyncState.ResyncInProgress);
                    TimelineController2.getInstance().syncEventsIfOutdated(threadId, 1);
                    break;
                case InitialSyncInProgress:
                case ResyncInProgress:
                    logger.verbose(String.format(Locale.getDefault(), "Socket subscribed, but sync for EventsModel for %s still in progress. Will not create another attempt."
                    , threadId));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Resync all threads.
     */
    synchronized void resyncAllThreads() {
        // Return if all threads have already started resyncing.
        if (!resyncStarted) {
            // A null selected number does nothing at all. A number not yet subscribed only logs
            // and leaves resyncStarted false, so the later subscription response can still start
            // the resync through resyncIfNeeded.
            String number = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
            if (number != null && SubscriptionManager.getInstance().isSubscribed(number)) {
                resyncStarted = true;
                logger.verbose(String.format("%s is subscribed, resyncing all thread summaries", number));
                TimelineController2.getInstance().syncThreadsIfOutdated();
            } else if (number != null){
                logger.verbose(String.format(
                        "First API sync returned before socket subscribed for events for %s. Socket subscribed event will trigger controller to resync all thread summaries",
                        number
                ));
            }
        }
    }


    /**
     * Resync a given thread, unless it has already been resynced.
     *
     * @param threadId The thread id to resync.
     */
    synchronized void resyncThread(String threadId) {
        // The id is recorded before resyncEvents is called, so a repeat call does nothing until
        // removeResyncedThread or reset. If the number is not subscribed, nothing is recorded and
        // a later call may try again.
        if (!isThreadResynced(threadId)) {
            String number = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
            if (number != null && SubscriptionManager.getInstance().isSubscribed(number)) {
                addResyncedThread(threadId);
                logger.verbose(String.format("%s is subscribed, resyncing thread %s", number, threadId));
                TimelineController2.getInstance().resyncEvents(threadId);
            } else if (number != null){
                logger.verbose(String.format(
                        "First API sync returned before socket subscribed for events for %s. Socket subscribed event will trigger controller to resync thread %s.",
                        number,
                        threadId
                ));
            }
        }
    }

    synchronized boolean isThreadResynced(String threadId) {
        logger.verbose("Checking if thread is resynced " + threadId);
        return resyncedThreads.contains(threadId);
    }

    /**
     * Makes the thread eligible again for resyncThread and for the foregrounded-thread branch of
     * resyncIfNeeded.
     */
    synchronized void removeResyncedThread(String threadId) {
        resyncedThreads.remove(threadId);
    }

    /**
     * Records that the thread summaries are in step with the API.
     */
    synchronized void markThreadsSynced() {
        resyncStarted = true;
    }

    /**
     * Unlike reset, this leaves the set of resynced threads untouched.
     */
    synchronized void resetResyncStarted() {
        resyncStarted = false;
    }
}
