/*
 * Sends websocket subscribe requests and matches their responses back by request id.
 * subscribeToThread records each request id with its target in pendingRequests before sending.
 * handleSubscriptionResponse removes that entry. On status 200 it adds the target to the
 * subscribed set and asks ResyncTracker to resync; on any other status it schedules a fresh
 * subscribe attempt. ResyncTracker calls isSubscribed before resyncing, so the subscribed set
 * gates those resyncs.
 */
package app.timeline;

import com.landeto.gdm.telephony.websocket.IncomingMessage;
import com.landeto.gdm.telephony.websocket.WebSocketManager;
import com.landeto.gdm.telephony.websocket.WebSocketRequest;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import app.contacts2.PhoneUtils;
import log.Logger2;
import log.Logs;

@Instrumented
public class SubscriptionManager {
    private static SubscriptionManager instance;

    /**
     * Maps request id to subscribed target. An entry lives from send until its response arrives,
     * so a second response carrying the same id finds nothing and is dropped.
     */
    private TreeMap<String, String> pendingRequests;
    /**
     * Filled only by successful responses and emptied only by clearSubscriptions.
     */
    private Set<String> subscribedThreads;
    private Logger2 log;

    public static SubscriptionManager getInstance() {
        return instance;
    }

    public static void init() {
        instance = new SubscriptionManager();
    }

    private SubscriptionManager() {
        log = Logs.getLogger(SubscriptionManager.class);
        pendingRequests = new TreeMap<>();
        subscribedThreads = new HashSet<>();
    }

    synchronized void clearSubscriptions() {
        subscribedThreads.clear();
    }

    void handleSubscriptionResponse(final IncomingMessage m) {
        log.verbose("Handling subscription response: " + m);
        // A message without a request id, or with an id not in pendingRequests, is only logged and
        // changes no state.
        String requestId = m.getHeaders().getRequestId();
        if (requestId != null) {
            final String threadId;
            // Only the map updates are locked. resyncIfNeeded runs outside this monitor because
            // ResyncTracker holds its own lock while calling isSubscribed, and taking the two
            // locks in opposite orders could deadlock.
            synchronized (this) {
                threadId = pendingRequests.remove(requestId);
            }
            if (threadId != null) {
                Integer statusCode = Integer.valueOf(m.getHeaders().getResponseCode());
                if (statusCode == 200) {
                    log.verbose("Successfully subscribed to " + threadId);
                    synchronized (this) {
                        subscribedThreads.add(threadId);
                    }
                    ResyncTracker.getInstance().resyncIfNeeded();
                } else {
                    // Any non-200 status schedules a new subscribeToThread for the same target
                    // with a delay argument of 3000. That call sends a new request with a new
                    // pending entry, so each failed response can lead to another attempt.
                    Runnable retryTask = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                subscribeToThread(threadId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                log.error("Error with retryThread in onFailure block of websocket");
                            }
                        }
                    };
                    TimelineController2.getInstance().scheduleTask(retryTask, 3000);
                }
            } else {
                log.verbose("Could not find request in pending subscription requests. Dumping messsage");
            }
        } else {
            log.verbose("No request id was found in websocket message. Dumping message");
        }
    }

    synchronized boolean isSubscribed(String threadId) {
        return subscribedThreads.contains(threadId);
    }

    synchronized void subscribeToThread(String threadId) {
        log.verbose("Subscribing to updates for " + threadId);
        final WebSocketRequest.Command command = WebSocketRequest.Command.Subscribe;
        HashMap<String, Object> data = new HashMap<>();
        data.put("SystemNumber", threadId);
        WebSocketRequest request = new WebSocketRequest(command, data);

        String body = PhoneUtils.gson.toJson(request);
        log.verbose(body);
        // Storing the pending entry before send means the response can always be matched. The
        // monitor held here also holds back handleSubscriptionResponse's map lookup until this
        // method returns.
        putPendingRequest(request.getRequestId(), threadId);
        WebSocketManager.getInstance().send(body);
    }

    private synchronized void putPendingRequest(String requestId, String threadId) {
        pendingRequests.put(requestId, threadId);
    }
}
