/*
 * Keeps an in-memory timeline of message threads and their events in step with a remote API and a
 * websocket stream, and sends outgoing SMS and MMS through local placeholder events. A single
 * instance is created by init, reached through getInstance and registered on the network and
 * account-lifecycle buses, whose events reach its onEvent handlers to start syncs, subscribe to
 * the socket or apply pushed updates. Sync state lives in TimelineModels: the thread list and each
 * thread move between NoSnapshot, InitialSyncInProgress, SyncIdle and ResyncInProgress. A missing
 * snapshot leads to a full fetch, and an existing one to an edit-time check and then a delta
 * fetch. API calls go through TimelineController with ResultCallback retries, model changes are
 * posted as ThreadsSyncEvent or EventsSyncResult on the timeline bus, and background work runs on
 * a shared five-thread scheduler.
 */
package app.timeline;

import android.content.Context;
import android.net.Uri;

import com.braze.Braze;
import com.bumptech.glide.RequestManager;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppDBHelper;
import com.landeto.gdm.telephony.core.BrazeHelper;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.FileStorage;
import com.landeto.gdm.telephony.core.MessageSender;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.websocket.IncomingMessage;
import com.landeto.gdm.telephony.websocket.StreamStateEvent;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import app.account.Account;
import app.account.AuthEvent;
import app.account.MediaAttachment;
import app.account.MessageThread;
import app.account.ReplySuggestions;
import app.account.ThreadChanges;
import app.account.EventsResponse;
import app.account.ThreadUpdate;
import app.account.TimelineDelta;
import app.account.TimelineEvent;
import app.account.TimelineEventType;
import app.account.TimelineSyncResponse;
import callback.ResultCallback;
import app.api.model.ApiErrorResponse;
import app.contacts2.PhoneUtils;
import app.telephony.ErrorCategory;
import log.Logger2;
import log.Logs;

/**
 * Singleton: the constructor is protected and init is the only code here that creates and stores
 * an instance. Most methods reach their models through TimelineModels.getInstance() rather than
 * through fields of this class.
 */
public class TimelineController2 {

    /**
     * Tags the path that delivered an event when it is passed to
     * TimelineReporter.reportTimelineEvent: apiFull from syncEventsModelFully, apiDelta from
     * syncThreadWithChangedEvents, websocket from the socket TimelineEvent handler.
     */
    public enum EventSource {
        apiFull,
        apiDelta,
        websocket
    }

    /**
     * Static, so it is shared by every instance and overwritten by each construction. The weak
     * reference does not keep the Context alive.
     */
    static WeakReference<Context> contextRef;

    /**
     * Set only by init; it stays null until init runs, so getInstance returns null before then.
     */
    private static TimelineController2 instance;

    private Logger2 logger = Logs.getLogger(TimelineController2.class);

    /**
     * Not set by the constructor; init assigns it right after construction, before the instance is
     * registered for events.
     */
    private ScheduledExecutorService scheduler;

    private BrazeHelper brazeHelper;

    private AnalyticsTracker analytics = AnalyticsTracker.getInstance();

    //region Initialization
    protected TimelineController2(Context context) {
        // The given Context is held weakly through the static field.
        contextRef = new WeakReference<>(context);
        // The helper built here is used only when a system number is selected, to set user
        // attributes.
        brazeHelper = new BrazeHelper(Braze.getInstance(context), logger);

    }

    /**
     * Must run before getInstance is used, because the onEvent handlers receive bus events only
     * after the registration done here.
     */
    public static void init(Context context) {
        // Any previous instance is unregistered before it is replaced, so it stops receiving
        // network and account events. The new instance is registered once its scheduler is set.
        ScheduledExecutorService previousScheduler = instance != null ? instance.scheduler : null;
        // This still acts on the old instance, because instance is reassigned only on the next
        // line; swapping these steps would unregister the new instance and leave the old one
        // subscribed.
        unregisterSubscribers();

        instance = new TimelineController2(context);

        // Five core threads, named TimelineCtrl-worker-1, TimelineCtrl-worker-2 and so on.
        // executeTask and scheduleTask both run on this scheduler. A scheduler from an earlier
        // init is kept.
        instance.scheduler = previousScheduler != null ? previousScheduler : Executors.newScheduledThreadPool(5, new ThreadFactory() {
            // Starts at 1 and grows by one for each thread the pool creates, which gives the
            // numbered worker names.
            int threadCount = 1;

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "TimelineCtrl-worker-" + threadCount++);
            }
        });

        // Registration comes after the scheduler is set, so an event that arrives at once can
        // already call executeTask.
        registerSubscribers();
    }

    /**
     * Returns null until init has run.
     */
    public static TimelineController2 getInstance() {
        return instance;
    }

    /**
     * Registers the current instance on both the network bus and the account-lifecycle bus; does
     * nothing while instance is null.
     */
    private static void registerSubscribers() {
        if (instance != null) {
            ClientRegistry.getNetwork().register(instance);
            ClientRegistry.getAccountLifecycle().register(instance);
        }
    }

    /**
     * Reads reply suggestions for the thread id straight from the summary model; no sync is
     * started here.
     */
    public ReplySuggestions getThreadInfo(String threadId) {
        return TimelineModels.getInstance().getSummaryModel().getSuggestions(threadId);
    }

    /**
     * Counterpart of registerSubscribers; with no instance yet there is nothing to unregister.
     */
    private static void unregisterSubscribers() {
        if (instance != null) {
            ClientRegistry.getNetwork().unregister(instance);
            ClientRegistry.getAccountLifecycle().unregister(instance);
        }
    }

    //endregion

    //region Model methods

    public List<MessageThread> getThreads() {
        // If we have results, we are in a viewable state
        if (TimelineModels.getInstance().hasSnapshot(TimelineModels.getInstance().getEventsModel().getSyncStateOf())) {
            // The list is handed out only when hasSnapshot accepts the thread-list sync state.
            return TimelineModels.getInstance().getEventsModel().getEventsForSync();
        } else {
            logger.verbose("getThreads: Snapshot not yet in a viewable state. returning null");
        }
        // Null means the list is not yet viewable, which callers must keep apart from an empty
        // list.
        return null;
    }

    /**
     * The argument is matched as a phone number. Both sides go through PhoneUtils.toE164Number, so
     * "4805550142" finds the thread of "+14805550142", and the first thread with an equal number
     * wins. It searches getAllThreads, not getThreads, and returns null for null or empty input or
     * before a snapshot.
     */
    public MessageThread findThreadById(String threadId) {
        // Guards the phone-number conversion below against null and empty input.
        if (threadId == null || threadId.isEmpty()) {
            return null;
        }

        MessageThread target = null;

        // Uses the same snapshot gate as getThreads, so before a snapshot the result is null even
        // for a valid number.
        if(TimelineModels.getInstance().hasSnapshot(TimelineModels.getInstance().getEventsModel().getSyncStateOf())){
            List<MessageThread> messageThreads = TimelineModels.getInstance().getEventsModel().getEventsForSync();
            if(messageThreads != null) {
                // The argument is normalised once, outside the loop.
                String phoneNumberFromParam = PhoneUtils.toE164Number(threadId);
                for(MessageThread current : messageThreads) {
                    // A thread whose endpoint does not normalise gives null here and is skipped by
                    // the null check.
                    String phoneNumber = PhoneUtils.toE164Number(current.getEndpoint());
                    if(phoneNumber != null && phoneNumber.equals(phoneNumberFromParam)) {
                        target = current;
                        // Stopping at the first match makes the earliest thread in list order win
                        // when several share a number.
                        break;
                    }
                }
            }
        } else {
            logger.verbose("getThreads: Snapshot not yet complete. returning null");
        }

        return target;
    }

    /**
     * Splits the threads in two. Those the events model's containsThread reports are handled
     * locally through updateSyncFlag with the inverse of hardDelete, so false for a permanent
     * delete and true otherwise; the rest go to the API in one call. Example: three threads with
     * one local gives one updateSyncFlag call, a ThreadsUpdated post and two ids to
     * deleteTimelineThreads. Analytics are tracked for each thread either way. The callback must
     * not be null.
     */
    private void deleteThreads(final List<MessageThread> threads, boolean hardDelete, final ResultCallback<Boolean> callback) {
        logger.verbose("deleteThreads " + threads);
        List<String> threadIds = new ArrayList<>();
        for (MessageThread thread : threads) {
            String threadId = thread.getThreadId();
            // dummy threads only exist locally, so they are not deleted through the API
            if (TimelineModels.getInstance().getEventsModel().containsThread(threadId)) {
                // remove threadId from model
                TimelineModels.getInstance().getEventsModel().updateSyncFlag(threadId, !hardDelete);
            } else {
                // Only threads unknown to the events model get here, so threadIds holds just the
                // ids the API must delete.
                threadIds.add(threadId);
            }
            // analytics: report the deleted conversation
            AnalyticsTracker.getInstance().trackActionIfMatches("telephony.welcomemessage.deleteconversation", thread.getEndpoint());
        }
        // Local threads are never added to threadIds, so a longer input list means at least one
        // local change to announce.
        if (threads.size() > threadIds.size()) { // one or more was stored in the ThreadsModel
            notifyThreadsModelChanged();
        }
        // The callback goes to the API call and reports its outcome.
        if (!threadIds.isEmpty()) {
            // call API
            TimelineController.getInstance().deleteTimelineThreads(threadIds, callback);
        } else {
            // With every thread handled locally, success is reported at once, on the calling
            // thread.
            callback.onSuccess(true);
        }
    }

    /**
     * Called when a new system number is selected, before a fresh sync. It empties both models and
     * then also clears socket subscriptions and the resync tracker.
     */
    public void wipeAllData() {
        logger.verbose("Wiping all data and resetting controller state");
        TimelineModels.getInstance().getThreadsModel().clearAll();
        TimelineModels.getInstance().getEventsModel().clearAll();
        // Without this reset the tracker would still count threads as resynced, so getEvents would
        // skip syncing the cleared data.
        resetResyncStates();
    }

    //endregion

    //region Sync methods

    public void syncThreadsIfOutdated() {
        // Without a selected number there is no account to sync, so nothing happens.
        String callerId = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        if (callerId != null) {
            // The sync state of the thread list alone decides between a full fetch, an edit-time
            // check or no call at all.
            SyncState syncState = TimelineModels.getInstance().getEventsModel().getSyncStateOf();
            switch (syncState) {
                case NoSnapshot:
                    logger.verbose("No data has been initialized for ITimelineThreadsModel. Doing a full sync to get all data ");
                    // A fresh retry chain always starts at attempt 1.
                    initialSyncThreads(1);
                    break;
                case SyncIdle:
                    // Idle with no list or no last sync date means the earlier state is not
                    // usable, so a full sync is done instead.
                    if (isThreadsModelEmpty()) {
                        logger.warn("ThreadsModel SyncState in idle, but no data exists! SyncState should be in NoSnapshot");
                        initialSyncThreads(1);
                    } else {
                        logger.verbose("Data already exists for the ITimelineThreadsModel. Will do a partial sync if needed");
                        // The state is set before the async check, so another call in the meantime
                        // lands in the ResyncInProgress case and makes no second API call.
                        TimelineModels.getInstance().getEventsModel().setSyncState(SyncState.ResyncInProgress);
                        // Leads to fetchChangedThreads only if the server's timeline edit time is
                        // newer than the cached one.
                        checkTimelineEditTime(1);
                    }
                    break;
                case InitialSyncInProgress:
                    logger.verbose("An initial sync is already in progress. Will not make additional API call");
                    break;
                case ResyncInProgress:
                    logger.verbose("A resync is already in progress. Will not make additional API call");
                    break;
            }
        } else {
            logger.verbose("Will not sync with API. Still waiting for a systemNumber");
        }
    }

    /**
     * Marks the list as syncing before it is reset and fetched, so calls to syncThreadsIfOutdated
     * during the fetch take the InitialSyncInProgress case and return.
     */
    private void initialSyncThreads(int attemptCount) {
        TimelineModels.getInstance().getEventsModel().setSyncState(SyncState.InitialSyncInProgress);
        TimelineModels.getInstance().getEventsModel().reset();
        fullFetchThreads(attemptCount);
    }

    /**
     * Used when the socket is not carrying updates for the selected number; while it is
     * subscribed, pushed updates are relied on and no API call is made.
     */
    public void resyncIfNotSubscribed(String threadId) {
        String systemNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        // If the number isn't subscribed - we need to resync manually
        if (systemNumber != null && threadId != null && !SubscriptionManager.getInstance().isSubscribed(systemNumber)) {
            logger.verbose(String.format("Websocket is down or number is not currently subscribed! Resyncing thread %s against API", threadId));
            resyncEvents(threadId);
        }
    }

    /**
     * Same test as resyncIfNotSubscribed, but it syncs the whole thread list instead of one
     * thread.
     */
    public void resyncAllIfNotSubscribed() {
        String systemNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        // If the number isn't subscribed - we need to resync manually
        if (systemNumber != null && !SubscriptionManager.getInstance().isSubscribed(systemNumber)) {
            logger.verbose("Websocket is down or number is not currently subscribed! Resyncing against API");
            syncThreadsIfOutdated();
        }
    }

    /**
     * Per-thread counterpart of syncThreadsIfOutdated, driven by the thread's state in the threads
     * model. It runs only when a number is selected and containsThread is false; a thread with no
     * stored state (null) is left alone without any call.
     */
    void resyncEvents(final String threadId) {
        logger.verbose("resyncEvents threadId: " + threadId);

        boolean callerIdExists = SelectedAccountManager.getInstance().getSelectedPhoneNumber() != null;
        boolean isDummyThread = TimelineModels.getInstance().getEventsModel().containsThread(threadId);
        logger.verbose("callerIdExists: " + callerIdExists + " isDummyThread: " + isDummyThread);

        if (callerIdExists && !isDummyThread) {
            SyncState threadSyncState = TimelineModels.getInstance().getThreadsModel().getThreadStateOf(threadId);
            logger.verbose("threadSyncState: " + threadSyncState + " " + threadId);
            // A null state matches no case and would make the switch throw, so it is filtered out
            // here.
            if (threadSyncState != null) {
                switch (threadSyncState) {
                    case NoSnapshot:
                        logger.verbose("No data currently exists for thread " + threadId + ". Will do full sync");
                        initialSyncEvents(threadId);
                        break;
                    case SyncIdle:
                        // Idle but with no stored thread or no thread sync date fails the check
                        // and leads to a full event sync again.
                        if (shouldRefetchAllEvents(threadId)) {
                            // Idle but without data: re-attempt the initial sync so the thread doesn't stay stuck.
                            logger.warn("ThreadSyncState for thread " + threadId + " is SyncIdle but did not pass sanity check!");
                            initialSyncEvents(threadId);
                        } else {
                            // Marked in progress before the async call, so repeated requests hit
                            // the in-progress case below and return.
                            TimelineModels.getInstance().getThreadsModel().storeThreadState(threadId, SyncState.ResyncInProgress);
                            syncEventsIfOutdated(threadId, 1);
                        }
                        break;
                    case InitialSyncInProgress:
                    case ResyncInProgress:
                        logger.verbose(String.format("Still syncing thread %s. Will not fire an API call", threadId));
                        break;
                }
            }
        } else if (isDummyThread) {
            logger.verbose("This is a dummy thread, nothing to resync with API yet. " + threadId);
        } else {
            logger.verbose("Will not sync with API. Still waiting for a systemNumber. Thread=" + threadId);
        }
    }

    /**
     * Drops the thread's events and marks it InitialSyncInProgress before the full fetch, so a
     * failure can be rolled back to NoSnapshot by handleEventsSyncFailure.
     */
    private void initialSyncEvents(String threadId) {
        TimelineModels.getInstance().getThreadsModel().clearThread(threadId);
        TimelineModels.getInstance().getThreadsModel().storeThreadState(threadId, SyncState.InitialSyncInProgress);
        syncEventsModelFully(threadId, 1);
    }
    //endregion

    //region API methods

    void checkTimelineEditTime(final int attemptCount) {
        logger.verbose("Checking API TimelineEditTime value to compare against cached value");
        TimelineController.getInstance().getTimelineInfo(new ResultCallback<ThreadChanges>() {
            @Override
            public void onFailure(ApiErrorResponse errorResponse) {
                logger.debug(errorResponse.message);
                // Attempts 1, 2 and 3 retry on failure and attempt 4 ends the chain, so at most
                // four requests are made.
                if (attemptCount <= 3) {
                    checkTimelineEditTime(attemptCount + 1);
                } else {
                    logger.debug("Failed to retrieve timeline info after 3 tries. User will need to manually refresh");
                    handleThreadsSyncFailure();
                }
            }

            @Override
            public void onSuccess(final ThreadChanges timelineInfo) {
                Date apiTimelineEditTime = timelineInfo.getEditTimeUtc();
                Date cachedTimelineEditTime = TimelineModels.getInstance().getEventsModel().getLastSyncDate();
                logger.verbose("Cached Timeline EditTime: " + (cachedTimelineEditTime != null ? cachedTimelineEditTime : "null"));
                logger.verbose("API Timeline EditTime: " + apiTimelineEditTime.toString());

                // An explicit compareTo() against a zero date handles a missing cached time
                cachedTimelineEditTime = (cachedTimelineEditTime != null) ? cachedTimelineEditTime : new Date(0);
                // Strictly newer only: equal times count as up to date. Example: a null cache
                // becomes the epoch, so any later server time triggers fetchChangedThreads from
                // the epoch.
                if (apiTimelineEditTime.compareTo(cachedTimelineEditTime) > 0) {
                    fetchChangedThreads(cachedTimelineEditTime, 1);
                } else {
                    logger.verbose("Timeline threads model already up to date.");
                    TimelineModels.getInstance().getEventsModel().setSyncState(SyncState.SyncIdle);
                    ResyncTracker.getInstance().markThreadsSynced();
                    ClientRegistry.getTimeline().post(new ThreadsSyncEvent(ThreadsSyncEvent.ThreadsSyncStatus.ThreadsAlreadyUpToDate));
                }
            }
        });
    }

    /**
     * Each retry reuses the same cached time, so every attempt asks for the same range of changes.
     */
    private void fetchChangedThreads(final Date cachedTimelineEditTime, final int attemptCount) {
        logger.verbose("API Timeline EditTime > Cached Timeline EditTime. Getting all changed threads since: " + cachedTimelineEditTime.toString());
        TimelineController.getInstance().getChangedThreads(cachedTimelineEditTime, new ResultCallback<TimelineDelta>() {
            @Override
            public void onFailure(ApiErrorResponse errorResponse) {
                logger.debug(errorResponse.message);
                if (attemptCount <= 3) {
                    fetchChangedThreads(cachedTimelineEditTime, attemptCount + 1);
                } else {
                    logger.debug("Failed to retrieve changed threads after 3 tries. User will need to manually refresh");
                    handleThreadsSyncFailure();
                }
            }

            @Override
            public void onSuccess(final TimelineDelta timelineDelta) {
                // The delta's own timeline edit time becomes both the mark for removed threads and
                // the new last sync date.
                Date editTime = timelineDelta.getTimeline().getEditTimeUtc();

                // Threads matched by isEventSynced are taken out of the modified list before the
                // insert below, so they never enter the model.
                removeMatchingThreads(timelineDelta.getModified());
                // Removed thread ids are passed on together with the delta's edit time.
                TimelineModels.getInstance().getEventsModel().markEventsSynced(timelineDelta.getRemoved(), editTime);
                TimelineModels.getInstance().getEventsModel().insertEvents(timelineDelta.getModified());
                // The next checkTimelineEditTime compares against this value, so later deltas
                // start where this one ended.
                TimelineModels.getInstance().getEventsModel().setLastSyncDate(editTime);
                TimelineModels.getInstance().getEventsModel().setSyncState(SyncState.SyncIdle);

                notifyThreadsModelChanged();
                ResyncTracker.getInstance().markThreadsSynced();
                // Also posts EventsUpdated for each id the threads model returns for the removed
                // threads.
                notifyChangedThreads(timelineDelta.getRemoved(), editTime);
            }
        });
    }

    /**
     * Edits the given list in place through the iterator, so the caller's list must be modifiable
     * and is smaller afterwards. Each thread that isEventSynced reports is removed and then passed
     * to deleteThreads with hardDelete false; the outcome is only logged.
     */
    private void removeMatchingThreads(final List<MessageThread> twilioThreads) {
        Iterator<MessageThread> iter = twilioThreads.iterator();
        final List<MessageThread> matchingDummyThreads = new ArrayList<>();
        while (iter.hasNext()) {
            MessageThread current = iter.next();
            // if this thread matches one of our deleted dummy threads, remove it from the current batch
            if (TimelineModels.getInstance().getEventsModel().isEventSynced(current)) {
                logger.verbose("stripping out match " + current);
                // Iterator.remove is used because removing through the list during a for-each loop
                // would throw ConcurrentModificationException.
                iter.remove();
                // keep track for removal later
                matchingDummyThreads.add(current);
            }
        }
        if (!matchingDummyThreads.isEmpty()) {
            // send an explicit request to delete these threads in case they were created on the server
            deleteThreads(matchingDummyThreads, false, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    logger.verbose("Successfully deleted matching threads for deleted dummies: " + String.valueOf(matchingDummyThreads));
                }

                @Override
                public void onFailure(ApiErrorResponse errorResponse) {
                    logger.verbose("Failed to delete matching threads for deleted dummies: " + String.valueOf(matchingDummyThreads));
                }
            });
        }
    }

    /**
     * Event counterpart of removeMatchingThreads: events the threads model reports through
     * hasPlaceholderOf are removed from the given list in place and passed to deleteEvents, whose
     * outcome is only logged.
     */
    private void deleteDummyEvents(String threadId, final List<TimelineEvent> events) {
        Iterator<TimelineEvent> iterEvents = events.iterator();
        final List<TimelineEvent> matchingDummyEvents = new ArrayList<>();
        while (iterEvents.hasNext()) {
            TimelineEvent current = iterEvents.next();
            // if this event matches one of our deleted dummy events, remove it from the current batch
            if (TimelineModels.getInstance().getThreadsModel().hasPlaceholderOf(current)) {
                iterEvents.remove();
                // keep track for removal later
                matchingDummyEvents.add(current);
            }
        }
        if (!matchingDummyEvents.isEmpty()) {
            // send an explicit request to delete these events in case they were created on the server
            deleteEvents(threadId, matchingDummyEvents, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    logger.verbose("Successfully deleted matching events for deleted dummies: " + String.valueOf(matchingDummyEvents));
                }

                @Override
                public void onFailure(ApiErrorResponse errorResponse) {
                    logger.verbose("Failed to delete matching events for deleted dummies: " + String.valueOf(matchingDummyEvents));
                }
            });
        }
    }

    /**
     * Fetches the whole thread list. Unlike the other retry chains it stops early when shouldRetry
     * rejects the error, so a 402 ends it after one call.
     */
    private void fullFetchThreads(final int attemptCount) {
        logger.verbose("Doing a full fetch because no data currently exists");
        TimelineController.getInstance().getTimelineThreads(new ResultCallback<TimelineSyncResponse>() {
            @Override
            public void onFailure(ApiErrorResponse errorResponse) {
                if (attemptCount <= 3 && shouldRetry(errorResponse)) {
                    fullFetchThreads(attemptCount + 1);
                } else {
                    // Reached after the fourth failure or on the first failure shouldRetry
                    // rejects.
                    logger.debug("Failed to retrieve snapshot after 3 tries. User will need to manually refresh "
                            + " errorResponse: " + errorResponse);
                    handleThreadsSyncFailure();
                }
            }

            @Override
            public void onSuccess(final TimelineSyncResponse snapshot) {
                logger.verbose("Updating timeline edit time and threads received by API");
                // The snapshot's edit time is stored first so later edit-time checks have a
                // baseline.
                TimelineModels.getInstance().getEventsModel().setLastSyncDate(snapshot.timeline.getEditTimeUtc());
                // Threads matching isEventSynced are removed before the insert, as in the delta
                // path.
                removeMatchingThreads(snapshot.threads);
                TimelineModels.getInstance().getEventsModel().insertEvents(snapshot.threads);
                TimelineModels.getInstance().getEventsModel().setSyncState(SyncState.SyncIdle);
                notifyThreadsModelChanged();
                // Unlike the delta path, no per-thread change notification is posted here.
                ResyncTracker.getInstance().markThreadsSynced();
            }
        });
    }

    /**
     * Returns false only for HTTP 402; any other status, server errors included, allows another
     * try.
     */
    private boolean shouldRetry(final ApiErrorResponse errorResponse) {
        int status = errorResponse.status;
        // 402 Payment Required is not retried
        if (status == 402) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Per-thread form of checkTimelineEditTime: the thread summary's edit time is compared with
     * the cached thread sync date, a newer one starts syncThreadWithChangedEvents from the cached
     * time, and otherwise the thread goes back to SyncIdle and is recorded as resynced. Threads
     * that containsThread reports are skipped.
     */
    void syncEventsIfOutdated(final String threadId, final int attemptCount) {
        logger.verbose(String.format("syncEventsIfOutdated Checking API Thread EditTimeUtc value to compare against cached value for %s", threadId));
        if (!TimelineModels.getInstance().getEventsModel().containsThread(threadId)) {
            TimelineController.getInstance().getTimelineThreadSummary(threadId, new ResultCallback<MessageThread>() {
                @Override
                public void onSuccess(MessageThread result) { // want completed threadSummary info
                    logger.verbose("syncEventsIfOutdated getTimelineThreadSummary " + result);
                    Date apiThreadEditTime = result.getEditTimeUtc();

                    // May be a time written by nextPlaceholderTime, which moves this value forward
                    // when messages are sent.
                    Date cachedThreadEditTime = TimelineModels.getInstance().getEventsModel().getThreadSyncDate(threadId);
                    logger.verbose(String.format("Thread Cached EDIT TIME for thread %s: " + (cachedThreadEditTime != null ? cachedThreadEditTime : "null"), threadId));
                    logger.verbose(String.format("Thread API EDIT TIME for thread %s: " + apiThreadEditTime.toString(), threadId));

                    // compareTo against a zero date handles a missing cached time
                    cachedThreadEditTime = (cachedThreadEditTime != null) ? cachedThreadEditTime : new Date(0);
                    // Example: a cached 10:00:00.000 against a server 10:00:05.000 fetches changes
                    // since 10:00:00.000; equal times go to the up-to-date branch.
                    if (apiThreadEditTime.compareTo(cachedThreadEditTime) > 0) {
                        syncThreadWithChangedEvents(threadId, cachedThreadEditTime, 1);
                    } else {
                        logger.verbose(String.format("Timeline events model for thread %s already up to date.", threadId));
                        TimelineModels.getInstance().getThreadsModel().storeThreadState(threadId, SyncState.SyncIdle);
                        ResyncTracker.getInstance().addResyncedThread(threadId);
                        ClientRegistry.getTimeline().post(new EventsSyncResult(EventsSyncResult.EventsSyncStatus.EventsAlreadyUpToDate, threadId));
                    }
                }

                @Override
                public void onFailure(ApiErrorResponse errorResponse) {
                    logger.debug(errorResponse.message);
                    // Same limit as the other chains: at most four calls before
                    // handleEventsSyncFailure.
                    if (attemptCount <= 3) {
                        syncEventsIfOutdated(threadId, attemptCount + 1);
                    } else {
                        logger.debug("Failed to retrieve thread info after 3 tries. User will need to manually refresh " + threadId);
                        handleEventsSyncFailure(threadId);
                    }
                }
            });
        } else {
            logger.verbose("called syncEventsIfOutdated on dummy thread: " + threadId);
        }
    }

    /**
     * Rolls the list state back: a failed initial sync returns to NoSnapshot, so the next
     * syncThreadsIfOutdated does a full fetch again, and a failed resync returns to SyncIdle,
     * keeping the data. Clearing resync-started lets the next ForegroundedApp event start a sync.
     */
    private void handleThreadsSyncFailure() {
        logger.warn("handleThreadsSyncFailure ");
        SyncState syncState = TimelineModels.getInstance().getEventsModel().getSyncStateOf();
        switch (syncState) {
            case InitialSyncInProgress:
                // Initial sync failed. Set state to respective no data initialized
                TimelineModels.getInstance().getEventsModel().setSyncState(SyncState.NoSnapshot);
                break;
            case ResyncInProgress:
                TimelineModels.getInstance().getEventsModel().setSyncState(SyncState.SyncIdle);
                break;
            default:
                logger.warn("Handle thread sync failure called, but sync was not marked in progress!");
                break;
        }

        ResyncTracker.getInstance().resetResyncStarted();

        ClientRegistry.getTimeline().post(new ThreadsSyncEvent(ThreadsSyncEvent.ThreadsSyncStatus.ThreadsSyncFailed));
    }

    /**
     * Removing the thread from the resynced set first makes the next getEvents call try
     * resyncEvents again. The state rollback mirrors handleThreadsSyncFailure, but per thread.
     */
    private void handleEventsSyncFailure(String threadId) {
        logger.verbose("handleEventsSyncFailure.. " + threadId + " marking it stale!");
        ResyncTracker.getInstance().removeResyncedThread(threadId);
        SyncState syncState = TimelineModels.getInstance().getThreadsModel().getThreadStateOf(threadId);
        switch (syncState) {
            case InitialSyncInProgress:
                // Initial snapshot sync for this thread failed. Set state to respective no data initialized
                TimelineModels.getInstance().getThreadsModel().storeThreadState(threadId, SyncState.NoSnapshot);
                break;
            case ResyncInProgress:
                TimelineModels.getInstance().getThreadsModel().storeThreadState(threadId, SyncState.SyncIdle);
                break;
            default:
                logger.warn("Handle event sync failure called, but sync was not marked in progress!");
                break;
        }

        ClientRegistry.getTimeline().post(new EventsSyncResult(EventsSyncResult.EventsSyncStatus.EventsSyncFailed, threadId));
    }

    /**
     * Applies changed events for one thread: it removes deleted ids, strips events matching
     * placeholders, stores the modified events, reinserts the thread summary, takes the thread's
     * edit time as its new sync date, returns to SyncIdle and marks it resynced. Reporting of each
     * event runs afterwards on the scheduler.
     */
    private void syncThreadWithChangedEvents(final String threadId, final Date cachedEventsEditTime, final int attemptCount) {
        logger.verbose(String.format("API Thread %s EditTime > Cached EditTime. Getting all changed events since: %s", threadId, cachedEventsEditTime.toString()));
        if (!TimelineModels.getInstance().getEventsModel().containsThread(threadId)) {
            TimelineController.getInstance().getChangedEvents(threadId, cachedEventsEditTime, new ResultCallback<ThreadUpdate>() {
                @Override
                public void onSuccess(final ThreadUpdate update) {
                    // Deletions are applied before modifications, so an id that is removed and
                    // modified in one update is stored again.
                    TimelineModels.getInstance().getThreadsModel().removeEventIds(threadId, update.getRemovedIds());
                    // now check if any of the returned events match deleted dummy events
                    deleteDummyEvents(threadId, update.getModified());
                    TimelineModels.getInstance().getThreadsModel().updateEvents(threadId, update.getModified());
                    TimelineModels.getInstance().getEventsModel().insertEvent(update.getThread());

                    // The next syncEventsIfOutdated compares against this time.
                    TimelineModels.getInstance().getEventsModel().setSyncDate(threadId, update.getThread().getEditTimeUtc());

                    TimelineModels.getInstance().getThreadsModel().storeThreadState(threadId, SyncState.SyncIdle);
                    ResyncTracker.getInstance().addResyncedThread(threadId);
                    notifyEventsModelChanged(threadId);
                    // Reporting is moved to the scheduler, off the callback's thread.
                    executeTask(new Runnable() {
                        @Override
                        public void run() {
                            for (TimelineEvent event : update.getModified()) {
                                TimelineReporter.reportTimelineEvent(event, EventSource.apiDelta);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(ApiErrorResponse errorResponse) {
                    logger.debug(errorResponse.message);
                    // The test is written the other way round from the other chains, with the same
                    // count: failures on attempts 1 to 3 retry, and the fourth gives up.
                    if (attemptCount > 3) {
                        logger.debug("Failed to retrieve changed threads after 3 tries. User will need to manually refresh");
                        handleEventsSyncFailure(threadId);
                    } else {
                        syncThreadWithChangedEvents(threadId, cachedEventsEditTime, attemptCount + 1);
                    }
                }
            });
        } else {
            logger.verbose("called syncThreadWithChangedEvents on dummy thread: " + threadId);
        }
    }

    /**
     * Full event fetch for one thread. It stores the returned thread and its edit time, strips
     * events matching placeholders, stores the rest, then marks the thread SyncIdle and resynced
     * and notifies. Threads that containsThread reports are skipped with a warning.
     */
    void syncEventsModelFully(final String threadId, final int attemptCount) {
        logger.verbose(String.format("Events for threadId %s is null. Fetching from API", threadId));
        if (!TimelineModels.getInstance().getEventsModel().containsThread(threadId)) {
            TimelineController.getInstance().getTimelineThreadEvents(threadId, new ResultCallback<EventsResponse>() {
                @Override
                public void onSuccess(final EventsResponse bundle) {
                    logger.verbose("success syncing events model fully " + threadId + " " + bundle);
                    TimelineModels.getInstance().getEventsModel().insertEvent(bundle.timelineThread);
                    // Sets the baseline that later syncEventsIfOutdated calls compare against.
                    TimelineModels.getInstance().getEventsModel().setSyncDate(threadId, bundle.timelineThread.getEditTimeUtc());
                    // now check if any of the returned events match deleted dummy events
                    deleteDummyEvents(threadId, bundle.events);
                    TimelineModels.getInstance().getThreadsModel().updateEvents(threadId, bundle.events);
                    logger.verbose("updated got called via syncEventsModelFully");
                    TimelineModels.getInstance().getThreadsModel().storeThreadState(threadId, SyncState.SyncIdle);
                    ResyncTracker.getInstance().addResyncedThread(threadId);
                    notifyEventsModelChanged(threadId);
                    executeTask(new Runnable() {
                        @Override
                        public void run() {
                            for (TimelineEvent event : bundle.events) {
                                TimelineReporter.reportTimelineEvent(event, EventSource.apiFull);
                            }
                        }
                    });

                }

                @Override
                public void onFailure(ApiErrorResponse errorResponse) {
                    logger.debug("syncEventsModelFully fail: " + errorResponse.message);
                    if (attemptCount <= 3) {
                        syncEventsModelFully(threadId, attemptCount + 1);
                    } else {
                        // attemptCount is 4 here, the final attempt.
                        logger.debug(String.format(Locale.getDefault(), "Failed to retrieve events for %s after %d tries. User will need to manually refresh", threadId, attemptCount));
                        handleEventsSyncFailure(threadId);
                    }
                }
            });
        } else {
            logger.warn("Called syncEventsModelFully on dummy thread: " + threadId);
        }
    }

    /**
     * Posts ThreadsUpdated, the signal for thread-list consumers.
     */
    private void notifyThreadsModelChanged() {
        logger.verbose("threads model changed. Notifying UI components");
        ClientRegistry.getTimeline().post(new ThreadsSyncEvent(ThreadsSyncEvent.ThreadsSyncStatus.ThreadsUpdated));
    }

    /**
     * Posts EventsUpdated for one thread; consumers filter by the thread id in the event.
     */
    private void notifyEventsModelChanged(String threadId) {
        logger.verbose("notifyEventsModelChanged ");
        logger.verbose(String.format("Events model changed for thread %s. Notifying UI components", threadId));
        ClientRegistry.getTimeline().post(new EventsSyncResult(EventsSyncResult.EventsSyncStatus.EventsUpdated, threadId));
    }

    /**
     * The threads model turns the removed thread ids and edit time into the ids to notify; one
     * EventsUpdated is posted per returned id.
     */
    private void notifyChangedThreads(final String[] threadIds, final Date editTime) {
        for (String threadId : TimelineModels.getInstance().getThreadsModel().findEventIds(threadIds, editTime)) {
            notifyEventsModelChanged(threadId);
        }
    }

    /**
     * True when the list is null or no last sync date is stored. An empty but non-null list with a
     * date counts as not empty.
     */
    private boolean isThreadsModelEmpty() {
        List<MessageThread> threads = TimelineModels.getInstance().getEventsModel().getEventsForSync();
        boolean emptyModel = threads == null;
        boolean noEditTime = TimelineModels.getInstance().getEventsModel().getLastSyncDate() == null;
        logger.verbose("emptyModel: " + emptyModel + " noEditTime: " + noEditTime);
        return emptyModel || noEditTime;
    }

    /**
     * True when the events model holds no entry for the thread or has no sync date for it; either
     * one leads to a full event sync.
     */
    private boolean shouldRefetchAllEvents(String threadId) {
        boolean emptyModel = !TimelineModels.getInstance().getEventsModel().isEventStored(threadId);
        boolean noEditTime = TimelineModels.getInstance().getEventsModel().getThreadSyncDate(threadId) == null;
        logger.verbose("shouldRefetchAllEvents emptyModel: " + emptyModel + " noEditTime: " + noEditTime);
        return emptyModel || noEditTime;
    }
    //endregion

    //region THREAD ACTIONS

    public void markEventsAsRead(String threadId) {
        // Only threads that containsThread does not report go to the API; both callbacks below
        // ignore the result, so the caller learns nothing of the outcome.
        if (!TimelineModels.getInstance().getEventsModel().containsThread(threadId)) {
            TimelineController.getInstance().markEventsAsRead(threadId, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {

                }

                @Override
                public void onFailure(ApiErrorResponse errorResponse) {

                }
            });
        } else {
            logger.verbose("called markEventsAsRead on dummy thread: " + threadId);
        }
    }

    /**
     * With hardDelete true, local threads get updateSyncFlag(false).
     */
    public void deleteThreadsPermanently(final List<MessageThread> threads, final ResultCallback<Boolean> callback) {
        deleteThreads(threads, true, callback);
    }

    /**
     * Events whose client tag matches are only marked for deletion in the threads model; the rest
     * are deleted through the API by id. If none need the API, success is reported at once.
     */
    public void deleteEvents(String threadId, List<TimelineEvent> events, final ResultCallback<Boolean> callback) {
        List<String> eventIds = new ArrayList<>();
        for (TimelineEvent event : events) {
            if (!event.hasMatchingClientTag()) {
                eventIds.add(event.getId());
            } else {
                TimelineModels.getInstance().getThreadsModel().markEventForDeletion(event);
            }
        }
        if (eventIds.isEmpty()) {
            callback.onSuccess(true);
        } else {
            TimelineController.getInstance().deleteTimelineEvents(threadId, eventIds, callback);
        }

        // Posted right away, before any API result, so the UI reflects the local deletion marks at
        // once.
        notifyEventsModelChanged(threadId);
    }

    //endregion

    //region App-wide State methods

    private void listenForEvents() {
        logger.verbose("Listen for events was called");
        String systemNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        if (systemNumber != null) {
            SubscriptionManager.getInstance().subscribeToThread(systemNumber);
        } else {
            logger.debug("System number not found. Socket will not subscribe for events");
        }
    }

    /**
     * Clears socket subscriptions and the resync tracker, so every thread counts as not resynced
     * and isSubscribed becomes false until a new subscription is made.
     */
    private void resetResyncStates() {
        logger.verbose("resetResyncStates!!");
        SubscriptionManager.getInstance().clearSubscriptions();
        ResyncTracker.getInstance().reset();
    }

    //endregion

    //region TimelineEvent/MessageThread utility methods

    private Date nextPlaceholderTime(String threadId) {
        Date threadEditTime = TimelineModels.getInstance().getEventsModel().getThreadSyncDate(threadId);
        logger.verbose("getSentMsgPlaceholderTime threadEditTime (from thread local): " + threadEditTime);
        if (threadEditTime == null) {
            threadEditTime = now();
            logger.verbose("getSentMsgPlaceholderTime threadEditTime from NEW: " + threadEditTime);
        }
        threadEditTime = new Date(threadEditTime.getTime() + 1);
        TimelineModels.getInstance().getEventsModel().setSyncDate(threadId, threadEditTime);
        logger.verbose("getSentMsgPlaceholderTime returning " + threadEditTime);
        return threadEditTime;
    }

    /**
     * Current time in the default time zone.
     */
    private Date now() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Moves the event's edit time forward by one millisecond after a change. The event must
     * already have an edit time, or getTime throws.
     */
    private void incrementEventTime(TimelineEvent event) {
        Date newEditTime = new Date(event.getEditTime().getTime() + 1);
        event.setEditTime(newEditTime);
    }

    //endregion

    //region Task execution and event access

    public void executeTask(Runnable runnable) {
        logger.verbose("execute task: " + runnable);
        // Runs the task on the shared pool; init must have run so the scheduler is set.
        scheduler.execute(runnable);
    }

    /**
     * Delay is in milliseconds; the returned Future can cancel the task before it runs.
     */
    public Future scheduleTask(Runnable runnable, int delay) {
        return scheduler.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * For a thread not yet resynced: if containsThread reports it, its events come straight from
     * the threads model with no state check; otherwise resyncEvents starts, without waiting.
     * Either way, except the first, the result then depends on the current state, so data from
     * before the resync, or null, can come back while the sync runs.
     */
    public TreeSet<TimelineEvent> getEvents(String threadId) {
        logger.verbose("getEvents for thread: " + threadId);
        if (!ResyncTracker.getInstance().isThreadResynced(threadId)) {
            // trigger a resync WITHOUT blocking on a result
            if (TimelineModels.getInstance().getEventsModel().containsThread(threadId)) {
                // This early return skips the snapshot gate below.
                return TimelineModels.getInstance().getThreadsModel().getEvents(threadId);
            } else {
                logger.verbose("Resync is required for thread " + threadId);
                resyncEvents(threadId);
            }
        } else {
            logger.verbose("we think its resynced! " + threadId);
        }

        SyncState threadSyncState = TimelineModels.getInstance().getThreadsModel().getThreadStateOf(threadId);
        logger.verbose("getEvents threadSyncState: " + threadSyncState);
        // Returns null when the thread has no state or hasSnapshot rejects it.
        if (threadSyncState != null && TimelineModels.getInstance().hasSnapshot(threadSyncState)) {
            return TimelineModels.getInstance().getThreadsModel().getEvents(threadId);
        } else {
            logger.verbose("returning NULL because we think its not ready!");
            return null;
        }
    }

    /**
     * Does nothing unless the thread has a snapshot. The placeholder is saved and announced at
     * once so the UI shows it pending; media handling and upload run on the scheduler.
     */
    public void sendMms(String threadId, String callerId, String body, Uri media, RequestManager handler) {
        SyncState threadSyncState = TimelineModels.getInstance().getThreadsModel().getThreadStateOf(threadId);
        if (TimelineModels.getInstance().hasSnapshot(threadSyncState)) {
            final Date createAndEditTime = nextPlaceholderTime(threadId);
            TimelineEvent placeholderMsg = TimelineEvent.createPending(threadId, TimelineEventType.OutgoingMms, body);
            placeholderMsg.setCreateTime(createAndEditTime);
            saveEventAndNotify(threadId, placeholderMsg);
            executeTask(new Runnable() {
                @Override
                public void run() { // asynchronously
                    sendMmsInternal(callerId, body, threadId, createAndEditTime, media, placeholderMsg, handler);
                }
            });
        }
    }

    /**
     * Removes the given thread from the events model, then sends with no snapshot check. The
     * placeholder is added with addEvent and not announced here; the first notification comes from
     * sendMmsInternal. The phoneNumber argument is passed on as the caller id.
     */
    public void sendMmsToThread(MessageThread newThread, String phoneNumber, Uri media, String body, RequestManager handler) {
        // Update the newThread
        TimelineModels.getInstance().getEventsModel().removeEvent(newThread);

        final String threadId = newThread.getThreadId();
        final Date createAndEditTime = nextPlaceholderTime(threadId);

        TimelineEvent placeholderMsg = TimelineEvent.createPending(threadId, TimelineEventType.OutgoingMms, body);
        placeholderMsg.setCreateTime(createAndEditTime);
        TimelineModels.getInstance().getThreadsModel().addEvent(threadId, placeholderMsg);
        executeTask(new Runnable() {
            @Override
            public void run() { // asynchronously
                sendMmsInternal(phoneNumber, body, threadId, createAndEditTime, media, placeholderMsg, handler);
            }
        });
    }

    /**
     * Attaches the media to the placeholder, bumps its edit time and saves it, resolves a file
     * path, uploads the file, and on success sends the MMS with the uploaded media. Each step
     * saves and notifies, so the UI follows the placeholder's progress.
     */
    private void sendMmsInternal(final String callerId,
                                 final String text,
                                 final String threadId,
                                 final Date createTime,
                                 Uri mediaUri,
                                 TimelineEvent placeholderEvent,
                                 RequestManager handler) {
        final MediaAttachment media = FileStorage.getInstance().createMediaItem(mediaUri);
        placeholderEvent.addMultimedia(media);
        incrementEventTime(placeholderEvent);
        // The create time is set back to the value from nextPlaceholderTime after the edit-time
        // bump.
        placeholderEvent.setCreateTime(createTime);
        saveEventAndNotify(threadId, placeholderEvent);

        // Only a null path takes the error branch below: copyUriToCache or getPath can give null,
        // while a media type that is neither image nor vcard keeps this empty string and goes to
        // upload.
        String filePath = "";
        if (media.getMediaType().startsWith("image")) {
            filePath = FileStorage.getInstance().copyUriToCache(mediaUri, handler);
        } else if (media.getMediaType().equals("text/x-vcard")) {
            filePath = mediaUri.getPath();
        }

        if (filePath == null) {
            placeholderEvent.setError(ErrorCategory.Unknown.name());
            incrementEventTime(placeholderEvent);

            saveEventAndNotify(threadId, placeholderEvent);
        } else {
            final File toUpload = new File(filePath);
            // The client tag is passed with the send so the server's reply can be tied to the
            // placeholder.
            final String tag = placeholderEvent.getClientTag();

            // The upload uses the selected account's number, not callerId, and needs a selected
            // account.
            String selectedPhoneNumber = SelectedAccountManager.getInstance().getSelectedAccount().getPhoneNumber();
            FileStorage.getInstance().uploadMedia(selectedPhoneNumber, toUpload.getName(), toUpload, new ResultCallback<MediaAttachment>() {

                @Override
                public void onSuccess(MediaAttachment result) {
                    // Sent before the media id and placeholder are updated below; SendMmsCallback
                    // later replaces the placeholder with the event the server returns.
                    MessageSender.getInstance().sendMms(text, callerId, result, tag, new SendMmsCallback(threadId, placeholderEvent));
                    // The uploaded media id is written into the attachment created above.
                    media.setMediaIdKeepingPrevious(result.getMediaId());
                    TimelineModels.getInstance().getThreadsModel().updateEvent(threadId, placeholderEvent);
                    saveEventAndNotify(threadId, placeholderEvent);
                }

                @Override
                public void onFailure(ApiErrorResponse errorResponse) {
                    logger.error("Unable to upload " + toUpload.getName() + " prior to sendMMS call");
                    placeholderEvent.setError(ErrorCategory.Unknown.name());
                    incrementEventTime(placeholderEvent);
                    saveEventAndNotify(threadId, placeholderEvent);
                }
            });
        }
    }

    /**
     * Sends only when containsThread reports the thread or it has a snapshot. The placeholder is
     * saved first; on success the server's JSON is parsed with Gson into a TimelineEvent, saved
     * under threadId, and the text-message timing ends. On failure the placeholder is marked with
     * an error, its time bumped and a change posted, without another updateEvent call.
     */
    public void sendSms(String threadId, final String callerId, final String msgText) {
        if (TimelineModels.getInstance().getEventsModel().containsThread(threadId)
                || TimelineModels.getInstance().hasSnapshot(TimelineModels.getInstance().getThreadsModel().getThreadStateOf(threadId))) {
            final Date createAndEditTime = nextPlaceholderTime(threadId);
            TimelineEvent placeholderMsg = TimelineEvent.createPending(threadId, TimelineEventType.OutgoingSms, msgText);

            final String tag = placeholderMsg.getClientTag();
            placeholderMsg.setCreateTime(createAndEditTime);

            logger.verbose("Created placeholder event: " + placeholderMsg);
            saveEventAndNotify(threadId, placeholderMsg);

            final TimelineEvent event = placeholderMsg;
            // msgText, then callerId, then the tag.
            MessageSender.getInstance().sendSms(msgText, callerId, tag, new ResultCallback<String>() {
                @Override
                public void onSuccess(String str) {
                    logger.verbose("sendSms onSuccess: " + str);
                    TimelineEvent receivedMsg = PhoneUtils.gson.fromJson(str, TimelineEvent.class);
                    saveEventAndNotify(threadId, receivedMsg);
                    analytics.endTiming(NavigationPath.TimeLineEvents_TextMessageSent);
                }

                @Override
                public void onFailure(ApiErrorResponse errorResponse) {
                    logger.debug("sendSms onFailure: " + errorResponse.message);
                    event.setError(ErrorCategory.Unknown.name());
                    incrementEventTime(event);
                    notifyEventsModelChanged(threadId);
                }
            });
        }
    }

    /**
     * Removes the given thread from the events model, then adds a placeholder and announces it
     * before sending. On success the reply is saved under the thread id read from the reply, not
     * the local threadId.
     */
    public void sendSmsToThread(MessageThread thread, final String msgText, final String phoneNumber) {
        // Update the newThread
        TimelineModels.getInstance().getEventsModel().removeEvent(thread);

        final String threadId = thread.getThreadId();
        final Date createAndEditTime = nextPlaceholderTime(threadId);
        TimelineEvent placeholderMsg = TimelineEvent.createPending(threadId, TimelineEventType.OutgoingSms, phoneNumber);
        final String tag = placeholderMsg.getClientTag();
        placeholderMsg.setCreateTime(createAndEditTime);
        TimelineModels.getInstance().getThreadsModel().addEvent(threadId, placeholderMsg);
        notifyEventsModelChanged(threadId);

        final TimelineEvent event = placeholderMsg;
        // The arguments here are phoneNumber, then msgText, then the tag.
        MessageSender.getInstance().sendSms(phoneNumber, msgText, tag, new ResultCallback<String>() {
            @Override
            public void onSuccess(String str) {
                logger.verbose("sendSms onSuccess: " + str);
                TimelineEvent receivedMsg = PhoneUtils.gson.fromJson(str, TimelineEvent.class);
                saveEventAndNotify(receivedMsg.getThreadId(), receivedMsg);
            }

            @Override
            public void onFailure(ApiErrorResponse errorResponse) {
                logger.debug("sendSms onFailure: " + errorResponse.message);
                event.setError(ErrorCategory.Unknown.name());
                incrementEventTime(event);
                saveEventAndNotify(threadId, event);
            }
        });
    }

    /**
     * Changes the stored thread in place; a null avatar becomes Uri.EMPTY. An unknown id is only
     * logged.
     */
    public void updateThreadMetadata(String threadId, String organizationName, Uri avatar) {
        MessageThread thread = TimelineModels.getInstance().getEventsModel().getEventById(threadId);
        if (thread != null) {
            thread.setOrganizationName(organizationName);
            thread.setAvatar((avatar == null ? Uri.EMPTY : avatar));
            notifyThreadsModelChanged();
            // Reinserts the changed thread into the events model.
            TimelineModels.getInstance().getEventsModel().insertEvent(thread);
        } else {
            logger.error("Thread with id: " + threadId + " not found!");
        }
    }

    //endregion

    //region Event handlers
    // Handle websocket connection state changes
    public void onEvent(StreamStateEvent wsEvent) {
        logger.verbose("WebSocket event " + wsEvent.getType().toString());
        // Opening and reopening both subscribe; close and failure both clear.
        switch (wsEvent.getType()) {
            case WebSocketOpened:
                // Socket was opened (either new connection or a reconnect). Subscribe for future events
                logger.verbose("WebSocket re/opened. Listen for events for the current system number");
                // Covers reconnects too, since the socket loses its subscriptions when it drops.
                listenForEvents();
                break;
            case WebSocketClosed:
            case WebSocketFailed:
                // With the tracker cleared, getEvents calls resyncEvents again, and
                // resyncIfNotSubscribed syncs through the API until a new subscription exists.
                resetResyncStates();
                break;
        }
    }

    // Handle websocket message types
    public void onEvent(IncomingMessage wsEvent) {
        // Response messages answer subscription requests; Update messages carry model changes.
        switch (wsEvent.getMessageType()) {
            case Response:
                logger.verbose("Received response message for request " + wsEvent.getHeaders().getRequestId());
                SubscriptionManager.getInstance().handleSubscriptionResponse(wsEvent);
                break;

            case Update:
                switch (wsEvent.getHeaders().getObjectType()) {
                    // Only deleted thread ids are used from the timeline payload; without them the
                    // message is dropped.
                    case Timeline:
                        logger.verbose("Received Timeline");
                        ThreadChanges timeline = wsEvent.getTimeline();
                        String[] affectedThreadIds = timeline.getDeletedThreadIds();
                        Date editTime = timeline.getEditTimeUtc();
                        if (affectedThreadIds != null) {
                            // Deleted ids are marked with the payload's edit time, and the last
                            // sync date moves to it, so the next edit-time check starts from here.
                            TimelineModels.getInstance().getEventsModel().markEventsSynced(affectedThreadIds, editTime);
                            TimelineModels.getInstance().getEventsModel().setLastSyncDate(editTime);
                            notifyThreadsModelChanged();
                            notifyChangedThreads(affectedThreadIds, editTime);
                        } else {
                            logger.verbose("Nothing of use found in websocket payload. Dumping..");
                        }
                        break;
                    case TimelineThread:
                        MessageThread updatedThread = wsEvent.getTimelineThread();
                        SyncState timelineSyncState = TimelineModels.getInstance().getEventsModel().getSyncStateOf();
                        // Updates before the first list snapshot are dropped; the full fetch
                        // brings the same data later.
                        if (TimelineModels.getInstance().hasSnapshot(timelineSyncState)) {
                            List<String> deletedEventIds = updatedThread.getDeletedEventIds();
                            if (deletedEventIds != null) {
                                TimelineModels.getInstance().getThreadsModel().removeEventIds(updatedThread.getThreadId(), deletedEventIds);
                                notifyEventsModelChanged(updatedThread.getThreadId());
                            }

                            logger.verbose("Updating ITimelineThreadsModel with threadId " + updatedThread.getThreadId());

                            // Ensure we remove this thread if it was a match for a deleted dummy thread
                            if (TimelineModels.getInstance().getEventsModel().isEventSynced(updatedThread)) {

                                final List<MessageThread> threadList = Collections.singletonList(updatedThread);
                                // A thread matching isEventSynced is deleted on the server instead
                                // of being inserted.
                                deleteThreads(threadList, false, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        logger.verbose("Successfuly deleted payload thread which had been deleted as dummy thread: " + String.valueOf(threadList));
                                    }

                                    @Override
                                    public void onFailure(ApiErrorResponse errorResponse) {
                                        logger.warn("Failed to delete payload thread which had been deleted as a dummy thread: " + String.valueOf(threadList));
                                    }
                                });
                            } else {
                                // Inserts or replaces the thread in the events model.
                                TimelineModels.getInstance().getEventsModel().insertEvent(updatedThread);
                            }

                            notifyThreadsModelChanged();
                        } else {
                            logger.verbose("Not updating model until initial snapshot complete. Dumping " + updatedThread.getThreadId());
                        }
                        break;
                    case TimelineEvent:
                        final TimelineEvent event = wsEvent.getTimelineEvent();
                        logger.verbose("Received TimelineEvent through socket " + event);
                        SyncState threadSyncState = TimelineModels.getInstance().getThreadsModel().getThreadStateOf(event.getThreadId());
                        // A thread with no snapshot is resynced from the API instead of getting a
                        // lone event.
                        if (threadSyncState.equals(SyncState.NoSnapshot)) {
                            // No snapshot exists for this thread yet
                            resyncEvents(event.getThreadId());
                        } else {
                            // Ensure we remove any event that matches a deleted dummy event
                            if (TimelineModels.getInstance().getThreadsModel().hasPlaceholderOf(event)) {
                                // On success the thread is resynced, so the model matches the
                                // server after the delete.
                                deleteEvents(event.getThreadId(), Collections.singletonList(event), new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        logger.verbose("Successfuly deleted payload event which had been deleted as dummy: " + String.valueOf(event));
                                        resyncEvents(event.getThreadId());
                                    }

                                    @Override
                                    public void onFailure(ApiErrorResponse errorResponse) {
                                        logger.warn("Failed to delete payload event which had been deleted as dummy: " + String.valueOf(event));
                                    }
                                });
                            } else {
                                SyncState eventsSyncState = TimelineModels.getInstance().getThreadsModel().getThreadStateOf(event.getThreadId());
                                // The event is stored only once the thread has a snapshot.
                                if (TimelineModels.getInstance().hasSnapshot(eventsSyncState)) {
                                    TimelineModels.getInstance().getThreadsModel().updateEvent(event.getThreadId(), event);
                                    ClientRegistry.getTimeline().post(new EventsSyncResult(EventsSyncResult.EventsSyncStatus.EventsUpdated, event.getThreadId()));
                                }
                            }
                        }
                        // Reporting runs for every socket event of this type, whichever branch
                        // above was taken.
                        executeTask(new Runnable() {
                            @Override
                            public void run() {
                                TimelineReporter.reportTimelineEvent(event, EventSource.websocket);
                            }
                        });
                        break;
                }
        }
    }

    // Handle account and app lifecycle events
    public void onEvent(AuthEvent authEvent) {

        // Reauthed and ForegroundedApp start a sync; SelectedSystemNumber first wipes the previous
        // number's data.
        switch (authEvent.getEventType()) {
            case Reauthed:
                // syncThreadsIfOutdated itself skips work when a sync is already running.
                syncThreadsIfOutdated();
                break;
            case SelectedSystemNumber:
                // The wipe comes first, so the sync and the socket subscription below start from
                // an empty model for the new number.
                wipeAllData();
                syncThreadsIfOutdated();
                listenForEvents();
                // Needs a current session with a token.
                String authId = AccountStore.getInstance().getCurrentSession().getToken().getShopperId();
                Account selectedAccount = SelectedAccountManager.getInstance().getSelectedAccount();
                brazeHelper.setSmartlineUserAttributes(authId, selectedAccount, AppDBHelper.getInstance().getAccountPhoneNumbers());
                break;
            case ForegroundedApp:
                // Skipped while the tracker reports that a resync has started;
                // handleThreadsSyncFailure clears that mark.
                if (!ResyncTracker.getInstance().isResyncStarted()) {
                    TimelineController2.getInstance().syncThreadsIfOutdated();
                }
                break;
        }
    }

    //endregion

    private void saveEventAndNotify(String threadId, TimelineEvent placeholderMsg) {
        // Stores or replaces the event in the thread, then posts EventsUpdated for it.
        TimelineModels.getInstance().getThreadsModel().updateEvent(threadId, placeholderMsg);
        notifyEventsModelChanged(threadId);
    }

    /**
     * Completes an MMS send begun in sendMmsInternal. On success the placeholder is replaced by
     * the server's event; on failure the placeholder is marked with an error and its edit time
     * bumped.
     */
    @Instrumented
    private class SendMmsCallback implements ResultCallback<String> {
        /**
         * The placeholder that is marked when the send fails.
         */
        private final TimelineEvent event;
        /**
         * The thread that stores the server's event on success.
         */
        private final String threadId;

        public SendMmsCallback(String threadId, TimelineEvent event) {
            this.threadId = threadId;
            this.event = event;
        }

        @Override
        public void onSuccess(String str) {
            logger.verbose("sendMms onSuccess: " + str);
            // The reply is parsed with the shared Gson instance and saved under the thread given
            // at construction.
            TimelineEvent receivedMsg = PhoneUtils.gson.fromJson(str, TimelineEvent.class);
            saveEventAndNotify(threadId, receivedMsg);
        }

        @Override
        public void onFailure(ApiErrorResponse errorResponse) {
            logger.debug("sendMms onFailure: " + errorResponse.message);
            // Changes the placeholder object and posts a change, without another updateEvent call.
            event.setError(ErrorCategory.Unknown.name());
            incrementEventTime(event);
            notifyEventsModelChanged(threadId);

        }

    }
}
