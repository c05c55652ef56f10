/*
 * Keeps one authenticated websocket to the API's stream endpoint and turns its text frames into
 * event-bus posts. init creates the singleton and registers it for account and environment events.
 * Foreground and auth events call connect, while a background event schedules a disconnect 60
 * seconds later, which a later foreground event cancels. The inner listener changes state under
 * the manager's lock: onOpen stores the socket and resets failures, onFailure clears the flags and
 * schedules a retry with a growing delay, and onClosed drops the socket.
 */
package com.landeto.gdm.telephony.websocket;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.AuthSession;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.EnvironmentHelper;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import app.account.AuthEvent;
import app.contacts2.PhoneUtils;
import app.timeline.TimelineController2;

import okio.ByteString;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import log.Logger2;
import log.Logs;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import de.greenrobot.event.EventBus;

@Instrumented
public class WebSocketManager {
    /**
     * Retry delays indexed by failure count minus one; counts past the end reuse the last entry.
     */
    private static final int[] reconnectDelaysSeconds = { 1, 3, 10, 30, 60 };

    private static WebSocketManager instance;

    private Logger2 logger;

    private static String connectionUrl;

    private EventBus eventBus;

    private WebSocketClientBuilder clientBuilder;

    private OkHttpClient okHttpClient;

    private SocketListener listener;

    /**
     * Set only by onOpen and cleared by onClosed; send and disconnect act on it.
     */
    WebSocket webSocket;

    /**
     * True from the start of connect until onOpen or onFailure, so a second connect call in
     * between does nothing.
     */
    boolean connecting = false;

    /**
     * Consecutive failures since the last successful open, which drives nextReconnectDelay.
     */
    int failureCount = 0;

    Boolean webSocketIsOpen = false;

    /**
     * The pending delayed disconnect; a non-null value means one is scheduled.
     */
    Future disconnectFuture;

    static {
        // Default endpoint, replaced when an environment change event arrives.
        connectionUrl = TelephonyApp.getBaseApi() + "/stream";
    }

    public WebSocketManager() {
        logger = Logs.getLogger(WebSocketManager.class);
        eventBus = ClientRegistry.getNetwork();
    }

    /**
     * Delay before the next reconnect attempt, growing with the number of failures.
     */
    private int nextReconnectDelay() {
        // Called from onFailure after failureCount is incremented, so index starts at 1. Example:
        // 1 failure gives 1000 ms, 3 failures give 10000 ms, and 7 failures are clamped to 5 and
        // give 60000 ms.
        int index = failureCount;
        if (index > reconnectDelaysSeconds.length) {
            index = reconnectDelaysSeconds.length;
        }
        return 1000 * reconnectDelaysSeconds[index - 1];
    }

    public static void init() {
        if (instance == null) {
            instance = new WebSocketManager();
            // Registering lets EventBus deliver AuthEvent and EnvironmentChange to the two onEvent
            // methods.
            ClientRegistry.getAccountLifecycle().register(instance);
            ClientRegistry.getEnv().register(instance);
        }
    }

    public static WebSocketManager getInstance() {
        return instance;
    }

    void cancelDisconnectTimer() {
        if (disconnectFuture != null) {
            logger.verbose("Cancelling disconnect timer");
            // Cancels with interrupt and clears the field so that a later background event can
            // schedule a new timer.
            disconnectFuture.cancel(true);
            disconnectFuture = null;
        }
    }

    synchronized void connect() {
        logger.verbose("Connect to stream");
        if (shouldConnect()) {
            logger.verbose("Attempting to establish connection to stream");
            // Set before the asynchronous open so that retries and foreground events arriving
            // meanwhile are refused by shouldConnect.
            connecting = true;
            AuthSession currentSession = AccountStore.getInstance().getCurrentSession();
            if (currentSession != null) {
                if (listener == null)
                    listener = new SocketListener();

                if (okHttpClient == null) {
                    logger.verbose("creating new OKHttpClient");
                    // The client is built once and reused for every reconnect. A read timeout of
                    // zero means OkHttp never times out a quiet stream.
                    okHttpClient = getClientBuilder()
                            .connectTimeout(60000, TimeUnit.MILLISECONDS)
                            .readTimeout(0, TimeUnit.MILLISECONDS)
                            .build();
                }

                String idp = "auth-idp " + currentSession.getToken().getJwt();
                logger.verbose("Connecting using authheader: auth-idp <redacted>");
                logger.verbose("Connecting to: " + connectionUrl);
                Request.Builder requestBuilder = new Request.Builder()
                        .url(connectionUrl)
                        .addHeader("Authorization", idp);
                Request request = OkHttp3Instrumentation.build(requestBuilder);
                // The returned socket is not kept here; onOpen stores the instance once the
                // handshake succeeds.
                okHttpClient.newWebSocket(request, listener);

            } else {
                // Reset so that a later call, after login, can try again.
                connecting = false;
                logger.debug("User not authenticated. Will not attempt to establish websocket connection");
            }
        } else {
            logger.debug("WebSocket is already open or is in the process of connecting. Will not attempt duplicate connection");
        }
    }

    public synchronized void disconnect() {
        logger.verbose("Disconnecting from stream");
        if (webSocket != null) {
            // Code 1000 is a normal closure; the field is cleared only when onClosed runs.
            webSocket.close(1000, "App backgrounded");
        }
    }

    WebSocketClientBuilder getClientBuilder() {
        if (clientBuilder == null) {
            clientBuilder = new WebSocketClientBuilder();
        }
        return clientBuilder;
    }

    void handleMessage(String message) {
        IncomingMessage incomingMessage = parseMessage(message);

        if (incomingMessage != null) {
            try {
                // A message without MessageType makes the switch throw NullPointerException, which
                // the catch logs. Both known types are posted unchanged on the network bus.
                switch (incomingMessage.getMessageType()) {

                    case Update:
                        logger.verbose("Posting update: " + message);
                        ClientRegistry.getNetwork().post(incomingMessage);
                        break;
                    case Response:
                        ClientRegistry.getNetwork().post(incomingMessage);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                logger.warn("Failed to parse socket message: " + message);
            }
        }
    }

    public boolean isOpen() {
        boolean isOpen = false;
        synchronized (this) {
            // Open only when the listener has marked it open, no new attempt is in progress, and a
            // socket has been stored.
            isOpen = webSocketIsOpen && !connecting && webSocket != null;
        }
        return isOpen;
    }

    IncomingMessage parseMessage(String messageText) {
        IncomingMessage incomingMessage = null;
        try {
            incomingMessage = IncomingMessage.parse(messageText);
        } catch (JsonSyntaxException e) {
            logger.error(e.getMessage());
        }
        return incomingMessage;
    }

    public void send(String message) {
        // Reads the field once so that the socket that is checked is the one used, even if
        // onClosed clears the field meanwhile.
        WebSocket socket = webSocket;
        if (isOpen() && socket != null) {
            logger.verbose("Sending message: " + message);
            socket.send(message);
        } else {
            logger.warn("Unable to send message because websocket is not open");
        }
    }

    void sendPing() {
        logger.verbose("Sending a ping command via websocket");

        Map<String, Object> commandParameters = new HashMap<>();
        // A ping carries no parameters; the request supplies its own random RequestId.
        WebSocketRequest pingRequest = new WebSocketRequest(WebSocketRequest.Command.Ping, commandParameters);

        String commandJson = GsonInstrumentation.toJson(PhoneUtils.gson, pingRequest);
        send(commandJson);
    }

    public void onEvent(AuthEvent event) {
        switch (event.getEventType()) {
            case Authed:
            case Reauthed:
            case ForegroundedApp:
                // Pings an existing connection and then cancels any pending disconnect. connect
                // itself returns early when the socket is already open or connecting.
                if (isOpen()) {
                    sendPing();
                }
                cancelDisconnectTimer();
                connect();
                break;
            case BackgroundedApp:
                scheduleDisconnect();
                break;
            default:
                break;
        }
    }

    void scheduleDisconnect() {
        Runnable disconnectRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    disconnect();
                } catch (Exception e) {
                    logger.error("Error with disconnectThread in setDisconnectFromStreamTimer");
                }
            }
        };

        // We disconnect the websocket after 60 seconds, provided we aren't back in foreground.
        if (disconnectFuture == null) {
            logger.verbose("Setting disconnect timer with delay of 60000ms");
            // Only one timer is kept; a second background event while one is pending is logged and
            // ignored.
            disconnectFuture = TimelineController2.getInstance().scheduleTask(disconnectRunnable, 60000);
        } else {
            logger.warn("Disconnect future set twice!");
        }
    }

    synchronized boolean shouldConnect() {
        boolean connect = false;
        boolean appBackground = TelephonyApp.isNotAuthenticated();
        synchronized (this) {
            logger.verbose("shouldConnectToWebSocket webSocketIsOpen: " + webSocketIsOpen + " webSocketIsConnecting: " + connecting + " app backgrounded: " + appBackground);
            // Connects only when the socket is neither open nor connecting and
            // TelephonyApp.isNotAuthenticated() returns false.
            connect = !(webSocketIsOpen || connecting) && !appBackground;
        }
        return connect;
    }

    public void onEvent(EnvironmentHelper.EnvironmentChange event) {
        logger.verbose("Env changed from " + event.oldEnv + " to "+event.newEnv);
        // Only the next connect uses the new URL; a socket that is already open stays on the old
        // endpoint.
        connectionUrl = EnvironmentHelper.getInstance().getFlexlineUrl() + "/stream";
        logger.verbose("Setting connectionUrl to " + connectionUrl);
    }

    class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            logger.verbose("Websocket connection opened");
            synchronized (WebSocketManager.this) {
                connecting = false;
                WebSocketManager.this.webSocket = webSocket;
                webSocketIsOpen = true;
                // Resetting the count makes the next failure wait the shortest delay again.
                failureCount = 0;
            }
            eventBus.post(new StreamStateEvent(StreamStateEvent.StreamEventType.WebSocketOpened));
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            logger.warn("onFailure " + t + " response: " + response);
            synchronized (WebSocketManager.this) {
                connecting = false;
                webSocketIsOpen = false;
                failureCount++;
            }
            eventBus.post(new StreamStateEvent(StreamStateEvent.StreamEventType.WebSocketFailed));

            // A non-null response is closed to release its body.
            if (response != null) {
                logger.error("Websocket onFailure: " + response.toString());
                response.close();
            } else {
                logger.error("Websocket onFailure: no response");
                if (t != null)
                    t.printStackTrace();
            }

            int delay = nextReconnectDelay();

            logger.verbose("Will attempt to reconnect to websocket stream in " + delay +" milliseconds.");
            Runnable retryThread = new Runnable() {
                @Override
                public void run() {
                    retryConnect();
                }
            };

            TimelineController2 timelineController = TimelineController2.getInstance();
            // The retry goes through connect, so it is skipped if another attempt is already open
            // or connecting, or if shouldConnect otherwise refuses.
            timelineController.scheduleTask(retryThread, delay);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            logger.verbose("Websocket onClosing: " + code + " " + reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            logger.verbose("Websocket onClosed: " + code + " " + reason);
            synchronized (WebSocketManager.this) {
                // No retry is scheduled on a close; the next foreground or auth event reconnects.
                WebSocketManager.this.webSocket = null;
                webSocketIsOpen = false;
            }
            eventBus.post(new StreamStateEvent(StreamStateEvent.StreamEventType.WebSocketClosed));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            logger.verbose("Websocket onMessage received: " + text);
            handleMessage(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Binary frames are only logged and never parsed.
            logger.verbose("Websocket onMessage received (bytes): " + bytes.toString());
        }

        void retryConnect() {
            try {
                // Any exception is caught so that an error while reconnecting is logged instead of
                // escaping the scheduled task.
                connect();
            } catch (Exception e) {
                logger.error("Error with retryThread in onFailure block of websocket");
            }
        }
    }
}
