/*
 * Makes the timeline REST calls for the selected account and keeps a shared thread list, a
 * listener list and two pairs of sync counters and flags. Each request method first checks its
 * callback and the selected account number, returning silently if either is missing. Otherwise it
 * builds a request object, wraps the callback in a ResponseListener and queues it on
 * TokenHeartbeatQueue under a fixed tag. Successful bodies are parsed with Gson into the expected
 * response type. A parse exception or a null result goes to onError with the same code, 9001, and
 * whatever detail text was assembled. The counters, flags and lists are plain fields with no
 * locking, and setInstance must run before any call because it alone assigns the logger.
 */
package app.timeline;

import android.content.Context;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.SelectedAccountManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.account.MessageThread;
import app.account.ThreadChanges;
import app.account.EventsResponse;
import app.account.ThreadUpdate;
import app.account.TimelineDelta;
import app.account.TimelineEvent;
import app.account.TimelineSyncResponse;
import app.api.model.ApiErrorResponse;
import callback.ResultCallback;
import app.contacts2.PhoneUtils;
import app.telephony.TokenHeartbeatQueue;
import app.timeline.request.ChangedEventsRequest;
import app.timeline.request.ChangedThreadsRequest;
import app.timeline.request.DeleteEventsRequest;
import app.timeline.request.DeleteThreadsRequest;
import app.timeline.request.MarkReadRequest;
import app.timeline.request.ThreadEventsRequest;
import app.timeline.request.ThreadSummaryRequest;
import app.timeline.request.ThreadsRequest;
import app.timeline.request.TimelineInfoRequest;
import app.util2.StringUtils;
import log.Logger2;
import log.Logs;
import networking.request.HttpResponse;
import networking.request.ResponseListener;

public class TimelineController
{
    /* External Dependencies */
    private Context context;
    /**
     * Assigned only in setInstance, so an instance created by the constructor alone has a null
     * logger until it is installed.
     */
    private Logger2 log;

    /* Variables */
    private int threadsSyncCount;
    /**
     * Each counter pairs with an active flag: a count set to zero clears its flag, and turning a
     * flag off zeroes its count.
     */
    private int eventsSyncCount;
    private boolean threadsSyncActive;
    private boolean eventsSyncActive;
    /**
     * Public, and also returned as-is by getThreads, so outside code mutates the same list that
     * indexOfThread scans and refreshThreads reorders.
     */
    public List<MessageThread> threads = new ArrayList<MessageThread>();
    /**
     * Holds registered listeners; addListener and removeListener edit it in place and getListeners
     * hands out the same list.
     */
    private List<TimelineEvent> listeners = new ArrayList<TimelineEvent>();
    /**
     * Null until init or setInstance runs.
     */
    private static TimelineController instance;

    /* Constructor */
    private TimelineController(Context context)
    {
        // Private, so new instances come from init; the logger is still unset when this returns.
        this.context = context;
    }

    /**
     * Looks for an array position of a TimelineThread by matching the message's
     * phone number to a thread endpoint/participant
     *
     * @param thread
     * @return array position or -1 if none is found
     */
    private int indexOfThread(MessageThread thread) {
        // Linear scan comparing endpoints with equals. The first match wins, so if two entries
        // share an endpoint only the earlier one is ever found.
        final String phoneNumber = thread.getEndpoint();
        for (int i = 0; i < getThreads().size(); i++) {
            final MessageThread currentThread = getThreads().get(i);
            if (currentThread.getEndpoint().equals(phoneNumber)) {
                return i;
            }
        }

        return -1;
    }


    //-------------------------------------------
    //	Getters/Setters
    //-------------------------------------------
    public static TimelineController getInstance()
    {
        return instance;
    }

    public static void init(Context context)
    {
        // init is the normal entry point: it builds an instance and passes it through setInstance,
        // which fills in the context and logger.
        TimelineController.setInstance(new TimelineController(context), context);
    }

    public static void setInstance(TimelineController instance, Context context)
    {
        // The static reference is replaced before its fields are set, so a caller using
        // getInstance during this method can briefly see an instance without a logger.
        TimelineController.instance = instance;
        TimelineController.instance.context = context;
        TimelineController.instance.log = Logs.getLogger(TimelineController.class);
    }

    /**
     * Updates the state of the events sync process. If inactive, resets the sync count.
     * @param status If sync is active.
     */
    public void setEventsSyncActive(boolean status)
    {
        // setEventsSyncCount(0) also forces eventsSyncActive to false, which matches status here.
        // The shared thread list is emptied as well, so anything holding getThreads sees it empty
        // afterwards.
        eventsSyncActive = status;
        if (!status)
        {
            setEventsSyncCount(0);
            threads.clear();
        }
    }

    /**
     * Sets the sync counter. If zero, resets the sync state.
     * @param count
     */
    public void setThreadsSyncCount(int count)
    {
        // Zero is the only count that touches the flag. A positive count never sets it true, which
        // takes setThreadsSyncActive(true).
        if (count == 0)
        {
            threadsSyncActive = false;
        }

        threadsSyncCount = count;
    }

    public void setEventsSyncCount(int count)
    {
        // Mirrors setThreadsSyncCount for the events counter and flag.
        if (count == 0)
        {
            eventsSyncActive = false;
        }

        eventsSyncCount = count;
    }

    /**
     * Passes the socket subscription flag on to AppPreferences.
     *
     * @param subscribed
     */
    public void setSocketSubscribed(boolean subscribed) {
        AppPreferences.getInstance().setTimelineInvalid(subscribed);
    }

    /**
     * Adds a listener to the timeline controller's collection of listeners
     *
     * @param listener - Timeline event listener to add
     */
    public void addListener(TimelineEvent listener)
    {
        listeners.add(listener);
    }

    /**
     * Delete a timeline event
     *
     * @param eventIds The id of the message to delete
     * @param callback The callback to execute upon successful or failing delete
     */
    public void deleteTimelineEvents(String threadId, final List<String> eventIds,
                          final ResultCallback<Boolean> callback)
    {
        // A null callback aborts before any request is built. A null or empty account number also
        // returns without notifying the callback, so callers get no reply in either case.
        if (callback == null)
        {
            return;
        }

        final String accountNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        if (StringUtils.isNullOrEmpty(accountNumber))
        {
            return;
        }

        final DeleteEventsRequest request = new DeleteEventsRequest(accountNumber, threadId, eventIds);
        // Success reports true without reading the body. Failure turns the HTTP response into an
        // ApiErrorResponse, falling back to the app's default error string.
        final ResponseListener listener = new ResponseListener()
        {
            @Override
            public void onSuccess(HttpResponse response)
            {
                log.verbose("deleteTimelineEvent onSuccess for events: " + eventIds);
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(HttpResponse response)
            {
                log.debug("deleteTimelineEvent onFailure for event: " + response.getBody());
                callback.onError(ApiErrorResponse.fromResponse(response, context.getString(R.string.defaultErrorMessage)));
            }
        };

        TokenHeartbeatQueue.getInstance()
                .execute(context, "req_delete_timeline_thread", request, listener);
    }

    /**
     * Deletes all threads for an account for a given list of thread ids
     * @param threadSystemNumbers - ids of threads to delete
     * @param callback - Result returning update for the deletion of the thread
     */
    public void deleteTimelineThreads(List<String> threadSystemNumbers, final ResultCallback<Boolean> callback)
    {
        log.verbose( "deleteTimelineThreads");

        if (callback == null)
        {
            return;
        }

        // Same guards as deleteTimelineEvents: no callback or no account number ends the call with
        // nothing sent.
        final String accountNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        if (StringUtils.isNullOrEmpty(accountNumber))
        {
            return;
        }

        // Every id goes out in one request, so the outcome is a single true or one error for the
        // whole list, not one per thread.
        final DeleteThreadsRequest request = new DeleteThreadsRequest(accountNumber, threadSystemNumbers);
        final ResponseListener listener = new ResponseListener()
        {
            @Override
            public void onSuccess(HttpResponse response)
            {
                log.verbose("deleteTimelineThread onSuccess for threads: " + threadSystemNumbers);
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(HttpResponse response)
            {
                log.debug("deleteTimelineThread onFailure for thread: " + response.getBody());
                callback.onError(ApiErrorResponse.fromResponse(response, context.getString(R.string.defaultErrorMessage)));
            }
        };

        TokenHeartbeatQueue.getInstance()
                .execute(context, "req_delete_multiple_timeline_thread", request, listener);
    }

    /**
     * Fetch the events in a thread that changed events with updated timestamps on or after the provided edit time
     *
     * @param threadSystemNumber - Thread system number to resync
     * @param editTime - UTC time to resync the timeline from
     * @param callback - Callback to execute on successful or failing resync
     */
    void getChangedEvents(final String threadSystemNumber, final Date editTime, final ResultCallback<ThreadUpdate> callback)
    {
        if (callback == null)
        {
            return;
        }

        // editTime is handed to the request as given. On HTTP failure the fallback error text is
        // the literal failed rather than the resource string.
        final String accountNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        if (StringUtils.isNullOrEmpty(accountNumber))
        {
            return;
        }

        final ChangedEventsRequest request = new ChangedEventsRequest(accountNumber, threadSystemNumber, editTime);
        final ResponseListener listener = new ResponseListener()
        {
            @Override
            public void onFailure(HttpResponse response)
            {
                callback.onError(ApiErrorResponse.fromResponse(response, "failed"));
            }

            @Override
            public void onSuccess(HttpResponse response)
            {
                final String body = response.getBody();
                log.verbose("getChangedEvents onSuccess: " + String.valueOf(body));

                String callbackErrorDetails = "";

                // A body that parses to a non-null ThreadUpdate is delivered and the method
                // returns. A null parse falls through with empty details. A parse exception fills
                // the details with account, thread, edit time, body and exception message before
                // the shared onError below.
                try
                {
                    final ThreadUpdate events = PhoneUtils.gson.fromJson(body, ThreadUpdate.class);
                    if (events != null)
                    {
                        callback.onSuccess(events);
                        return;
                    }
                }
                catch (Exception e)
                {
                    log.error(e.toString() + " " + threadSystemNumber + " since " + editTime);
                    e.printStackTrace();

                    callbackErrorDetails = "Failed to get changed events."
                            + "\n\tAccount #: " + accountNumber
                            + "\n\tThread ID: " + threadSystemNumber
                            + "\n\tSince: " + editTime
                            + "\n\tResponse: " + body
                            + "\n\tError: " + e.getMessage();
                }

                // The same code, 9001, is used for every parse failure in this class, so callers
                // tell these apart from HTTP failures by that code.
                callback.onError(new ApiErrorResponse(9001, 0,
                        response.getBody(), callbackErrorDetails));
            }
        };

        TokenHeartbeatQueue.getInstance()
                .execute(context, "req_changed_events", request, listener);
    }

    /**
     * Fetch and parse the list of thread ids (numbers or other) that have had updates.
     * They may need edit times adjusted or they may need to be marked changed
     *
     * @param editTime UTC time of last sync
     * @param callback The delete callback
     */
    void getChangedThreads(final Date editTime, final ResultCallback<TimelineDelta> callback)
    {
        log.verbose( "getChangedThreads");
        if (callback == null)
        {
            return;
        }

        final String accountNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        // Null and empty account numbers both end without reaching the callback; only the null
        // case is logged, as a warning.
        if (accountNumber == null)
        {
            log.warn( "account number is null , token is likely expired");
        }
        else {

            if (StringUtils.isNullOrEmpty(accountNumber)) {
                return;
            }

            final ChangedThreadsRequest
                    request = new ChangedThreadsRequest(accountNumber, editTime);
            final ResponseListener
                    listener = new ResponseListener() {
                @Override
                public void onFailure(HttpResponse response) {
                    log.debug( "getChangedThreads onFailure: " + response.getBody());
                    callback.onError(ApiErrorResponse.fromResponse(response, "failed"));
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    final String body = response.getBody();
                    log.verbose( "getChangedThreads onSuccess: " + String.valueOf(body));

                    String callbackErrorDetails = "";

                    try {
                        // Parsing follows the same null and exception handling as
                        // getChangedEvents, with no thread id in the details because this call
                        // covers all threads.
                        final TimelineDelta threads = PhoneUtils.gson
                                .fromJson(body, TimelineDelta.class);
                        if (threads != null) {
                            callback.onSuccess(threads);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.error( "Something went wrong processing changed threads", e);

                        callbackErrorDetails = "Failed to parse timeline changed threads."
                                + "\n\tAccount #: " + accountNumber
                                + "\n\tSince: " + editTime
                                + "\n\tResponse: " + body
                                + "\n\tError: " + e.getMessage();
                    }

                    callback.onError(new ApiErrorResponse(9001, 0,
                            response.getBody(), callbackErrorDetails));
                }
            };

            TokenHeartbeatQueue.getInstance()
                    .execute(context, "req_changed_threads", request, listener);
        }
    }

    public boolean isThreadsSyncActive()
    {
        return threadsSyncActive;
    }

    /**
     * Updates the state of the threads sync process
     * @param status
     */
    public void setThreadsSyncActive(boolean status)
    {
        // Turning the flag off zeroes the counter through setThreadsSyncCount and also empties the
        // registered listeners, so listeners must be added again after that.
        threadsSyncActive = status;
        if (!status)
        {
            setThreadsSyncCount(0);
            listeners.clear();
        }
    }

    public boolean isEventsSyncActive()
    {
        return eventsSyncActive;
    }

    public List<TimelineEvent> getListeners()
    {
        // Returns the live list, which addListener and removeListener also modify.
        return listeners;
    }

    public int getThreadsSyncCount()
    {
        return threadsSyncCount;
    }

    public List<MessageThread> getThreads()
    {
        // Same list as the public threads field; no copy is made.
        return threads;
    }

    public int getEventsSyncCount()
    {
        return eventsSyncCount;
    }

    /**
     * Get an array of active thread ids from a thread list
     *
     * @param threads thread list to iterate through
     * @return array of active threads systemNumbers
     */
    public ArrayList<String> getThreadIds(final List<MessageThread> threads) {
        // A null list yields a new empty list rather than null.
        if (threads == null) {
            return new ArrayList<>();
        }
        final ArrayList<String> threadIds = new ArrayList<>();
        for (int i = 0; i < threads.size(); i++) {
            final MessageThread thread = threads.get(i);
            // Each endpoint is reduced to a US number and reformatted. An entry whose formatted
            // value is not recognised as a US number is skipped, so the result can be shorter than
            // the input but keeps its order.
            final String phoneNumber = PhoneUtils.extractUsNumber(thread.getEndpoint());
            final String formattedPhoneNumber = PhoneUtils.formatUsNumber(phoneNumber);
            if (!PhoneUtils.isUsNumber(formattedPhoneNumber)) {
                continue;
            }
            threadIds.add(formattedPhoneNumber);
        }

        return threadIds;
    }

    /**
     * Retrieves a timeline model containing a the phone number, timeline edit date
     * and array of threads targets (phone number)
     *
     * @param callback The callback to execute on success and error
     */
    void getTimelineInfo(final ResultCallback<ThreadChanges> callback)
    {
        if (callback == null)
        {
            return;
        }

        final String accountNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        // Returns without a callback when no account is selected, like the other fetches.
        if (StringUtils.isNullOrEmpty(accountNumber))
        {
            return;
        }

        final TimelineInfoRequest request = new TimelineInfoRequest(accountNumber);
        final ResponseListener listener = new ResponseListener()
        {
            @Override
            public void onFailure(HttpResponse response)
            {
                log.debug( "getTimelineInfo onFailure: " + response.getBody());
                callback.onError(ApiErrorResponse.fromResponse(response, "failed"));
            }

            @Override
            public void onSuccess(HttpResponse response)
            {
                final String body = response.getBody();
                log.verbose( "getTimelineInfo onSuccess: " + String.valueOf(body));

                String callbackErrorDetails = "";

                try
                {
                    // A parse exception here is only printed, not sent to log. The details carry
                    // account, body and message, while a null parse leaves them empty.
                    final ThreadChanges timelineModel = PhoneUtils.gson.fromJson(body, ThreadChanges.class);
                    if (timelineModel != null)
                    {
                        callback.onSuccess(timelineModel);
                        return;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    callbackErrorDetails = "Failed to parse timeline."
                            + "\n\tAccount #: " + accountNumber
                            + "\n\tResponse: " + body
                            + "\n\tError: " + e.getMessage();
                }

                callback.onError(new ApiErrorResponse(9001, 0,
                        response.getBody(), callbackErrorDetails));
            }
        };

        TokenHeartbeatQueue.getInstance()
                .execute(context, "req_timeline", request, listener);
    }

    /**
     * Fetch all events for a given threadSystemNumber
     *
     * @param threadSystemNumber Thread system number to resync
     * @param callback  The callback to execute on success and error
     */
    void getTimelineThreadEvents(final String threadSystemNumber,
                        final ResultCallback<EventsResponse> callback)
    {
        if (callback == null)
        {
            return;
        }

        final String accountNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        if (StringUtils.isNullOrEmpty(accountNumber))
        {
            return;
        }

        // Fetches the full event list for one thread, as opposed to getChangedEvents, which takes
        // an edit time.
        final ThreadEventsRequest request = new ThreadEventsRequest(accountNumber, threadSystemNumber);
        final ResponseListener listener = new ResponseListener()
        {
            @Override
            public void onFailure(HttpResponse response)
            {
                log.verbose( "onFailure events for thread: " + response.getBody());
                callback.onError(ApiErrorResponse.fromResponse(response, "failed"));
            }

            @Override
            public void onSuccess(HttpResponse response)
            {
                final String body = response.getBody();
                log.verbose( "getTimelineThreadEventsFor onSuccess: " + String.valueOf(body));

                String callbackErrorDetails = "";

                try
                {
                    // Same parse handling as getChangedEvents, with the thread id and exception
                    // text also logged on error.
                    final EventsResponse events = PhoneUtils.gson.fromJson(body, EventsResponse.class);
                    if (events != null)
                    {
                        callback.onSuccess(events);
                        return;
                    }
                }
                catch (Exception e)
                {
                    log.error(e.toString() + " " + threadSystemNumber);
                    e.printStackTrace();

                    callbackErrorDetails = "Failed to parse timeline thread events."
                            + "\n\tAccount #: " + accountNumber
                            + "\n\tThread ID: " + threadSystemNumber
                            + "\n\tResponse: " + body
                            + "\n\tError: " + e.getMessage();
                }

                callback.onError(new ApiErrorResponse(9001, 0,
                        response.getBody(), callbackErrorDetails));
            }
        };

        TokenHeartbeatQueue.getInstance()
                .execute(context, "req_timeline_thread_events", request, listener);
    }

    /**
     * Fetch the summary, which is the start date, end date and last event for a thread
     * @param threadSystemNumber - The thread id
     */
    public void getTimelineThreadSummary(String threadSystemNumber, final ResultCallback<MessageThread> callback) {
        log.verbose( "getTimelineThreadSummary");
        if (callback == null) return;
        // The default error text is read from resources before the account check. It is reused for
        // every failure path below, including a null parse, so this method never reports an empty
        // detail string.
        final String defaultError = context.getString(R.string.defaultErrorMessage);

        // Null or empty account number returns without calling the callback.
        final String AccountNumber = com.landeto.gdm.telephony.core.SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        if(StringUtils.isNullOrEmpty(AccountNumber)){
            return;
        }
        final ThreadSummaryRequest request = new ThreadSummaryRequest(AccountNumber, threadSystemNumber);
        final ResponseListener listener = new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                final String body = response.getBody();
                log.verbose( "getTimelineThreadSummary onSuccess: " + String.valueOf(body));
                try {
                    // Unlike the other fetches, success and both parse failures are handled inside
                    // the try, with no shared onError after it.
                    final MessageThread thread = PhoneUtils.gson
                            .fromJson(body, MessageThread.class);
                    if (thread != null) {
                        callback.onSuccess(thread);
                    } else {
                        callback.onError(new ApiErrorResponse(9001, 0, response.getBody(), defaultError));
                    }
                } catch (Exception e) {
                    log.error(e.toString() + " " + threadSystemNumber);
                    e.printStackTrace();
                    callback.onError(new ApiErrorResponse(9001, 0, response.getBody(), defaultError));
                }
            }

            @Override
            public void onFailure(HttpResponse response) {
                log.debug( "getTimelineThreadSummary onFailure: " + response.getBody());
                callback.onError(ApiErrorResponse.fromResponse(response, defaultError));

            }
        };

        TokenHeartbeatQueue.getInstance().execute(context, "req_timeline_thread_summary", request, listener);
    }

    /**
     * Fetch a list of thread group including the event counts
     *
     * @param callback The callback to execute on success and error
     */
    void getTimelineThreads(final ResultCallback<TimelineSyncResponse> callback)
    {
        log.verbose( "getTimelineThreads");
        if (callback == null)
        {
            return;
        }

        final String accountNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        // Same null and empty account handling as getChangedThreads: neither case reaches the
        // callback.
        if (accountNumber == null)
        {
            log.warn( "account number is null , token is likely expired");
        }
        else {

            if (StringUtils.isNullOrEmpty(accountNumber)) {
                return;
            }

            final ThreadsRequest request = new ThreadsRequest(accountNumber);
            final ResponseListener
                    listener = new ResponseListener() {
                @Override
                public void onFailure(HttpResponse response) {
                    log.debug( "getTimelineThreads onFailure: " + response.getBody());
                    callback.onError(ApiErrorResponse.fromResponse(response, "failed"));
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    final String body = response.getBody();
                    log.verbose( "getTimelineThreads onSuccess: " + String.valueOf(body));

                    String callbackErrorDetails = "";

                    try {
                        // A non-null parse is delivered and returns. A null parse falls through
                        // with empty details to the shared onError below.
                        final TimelineSyncResponse timelineSyncResponse = PhoneUtils.gson
                                .fromJson(body, TimelineSyncResponse.class);
                        if (timelineSyncResponse != null) {
                            callback.onSuccess(timelineSyncResponse);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.error( "Something went wrong processing threads", e);

                        callbackErrorDetails = "Failed to parse timeline threads."
                                + "\n\tResponse: " + body
                                + "\n\tAccount #: " + accountNumber
                                + "\n\tResponse: " + body
                                + "\n\tError: " + e.getMessage();

                        // The assembled details are also logged at error level before being passed
                        // to onError.
                        log.error(callbackErrorDetails);
                    }

                    callback.onError(new ApiErrorResponse(9001, 0,
                            response.getBody(), callbackErrorDetails));
                }
            };

            TokenHeartbeatQueue.getInstance()
                    .execute(context, "req_timeline_threads", request, listener);
        }
    }

    /**
     * Marks events as "Read"
     *
     * @param threadSystemNumber - Id of thread
     * @param callback - Result callback
     */
    public void markEventsAsRead(final String threadSystemNumber,
                          final ResultCallback<Boolean> callback)
    {
        if (callback == null)
        {
            return;
        }

        // Same guards as the other requests; without an account nothing is sent and the callback
        // is not called.
        final String accountNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        if (StringUtils.isNullOrEmpty(accountNumber))
        {
            return;
        }

        // Marks the whole thread at once. A successful response's body is ignored and true is
        // returned.
        final MarkReadRequest request = new MarkReadRequest(accountNumber, threadSystemNumber);
        final ResponseListener listener = new ResponseListener()
        {
            @Override
            public void onSuccess(HttpResponse response)
            {
                log.verbose("markEventsAsRead onSuccess for thread: " + threadSystemNumber);
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(HttpResponse response)
            {
                log.debug("markEventsAsRead onFailure for thread: " + response.getBody());
                callback.onError(ApiErrorResponse.fromResponse(response, context.getString(R.string.defaultErrorMessage)));
            }
        };

        TokenHeartbeatQueue.getInstance()
                .execute(context, "req_mark_events_as_read", request, listener);
    }

    /**
     * Removes a listener the timeline controller's list of listeners
     *
     * @param listener object to remove listener
     */
    public void removeListener(TimelineEvent listener)
    {
        // Removes the first listener equal to the argument; an absent listener leaves the list
        // unchanged.
        listeners.remove(listener);
    }

    public void refreshThreads()
    {
        // Updated threads come from the events model and are matched to the current list by
        // endpoint through indexOfThread.
        List<MessageThread> sync = TimelineModels.getInstance().getEventsModel().getEventsForSync();
        int found = 0;
        // Replace each matching thread with its updated version, moving it to the end of the list
        for (int i = 0; i < sync.size(); i++)
        {
            MessageThread thread = sync.get(i);
            int indexOfThread = indexOfThread(thread);
            // For a list [A, B, C] and sync [B2, D], where B2 shares B's endpoint, B is removed
            // and B2 appended, giving [A, C, B2]. D has no match and is ignored.
            if (indexOfThread >= 0) {
                getThreads().remove(indexOfThread);
                getThreads().add(thread);
                found++;
                // Replaced entries move to the end, so a later sync item with the same endpoint
                // matches again and counts again. The loop stops once the count reaches the list
                // length.
                if (found == getThreads().size())
                    break;
            }
        }
        // The ThreadsUpdated event is posted even when nothing matched.
        ClientRegistry.getTimeline().post(
                new ThreadsSyncEvent(ThreadsSyncEvent.ThreadsSyncStatus.ThreadsUpdated));
    }
}
