/*
 * Models one JSON frame received on the stream socket. Gson fills the fields by their serialized
 * names, and parse turns raw text into an instance or throws with the text attached.
 * WebSocketManager calls parse through parseMessage, switches on the message type, and posts the
 * whole object on the network event bus. Subscribers then read the event, thread or timeline
 * payload and the headers. The enums give the accepted type names, and the setters let code build
 * an instance by hand, with setObjectType creating the headers on demand.
 */
package com.landeto.gdm.telephony.websocket;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import app.account.MessageThread;
import app.account.TimelineEvent;
import app.account.ThreadChanges;

import app.contacts2.PhoneUtils;

@Instrumented
public class IncomingMessage {

    @SerializedName("Event")
    private TimelineEvent timelineEvent;

    @SerializedName("Thread")
    private MessageThread timelineThread;

    @SerializedName("MessageType")
    private MessageType messageType;

    @SerializedName("Timeline")
    private ThreadChanges timeline;

    @SerializedName("Headers")
    private Headers headers;

    /**
     * Uses the shared Gson from PhoneUtils. A syntax error is printed and rethrown with the raw
     * text in its message; WebSocketManager.parseMessage catches it, logs it and returns null.
     */
    static IncomingMessage parse(String messageText) {
        IncomingMessage incomingMessage = null;
        try {
            incomingMessage = GsonInstrumentation.fromJson(PhoneUtils.gson, messageText, IncomingMessage.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new JsonSyntaxException("Received invalid JSON from websocket: " + messageText);
        }
        return incomingMessage;
    }

    public Headers getHeaders() {
        return headers;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public ThreadChanges getTimeline() {
        return timeline;
    }

    public TimelineEvent getTimelineEvent() {
        return timelineEvent;
    }

    public MessageThread getTimelineThread() {
        return timelineThread;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * Stores the constant's name so that getObjectType can map it back with valueOf. Headers are
     * created lazily because a hand-built message starts without any.
     */
    public void setObjectType(ObjectType objectType){
        if (this.headers == null)
            this.headers = new Headers();
        this.headers.objectType = objectType.toString();
    }

    public void setTimeline(ThreadChanges timeline) {
        this.timeline = timeline;
    }

    public void setTimelineEvent(TimelineEvent timelineEvent) {
        this.timelineEvent = timelineEvent;
    }

    public void setTimelineThread(MessageThread timelineThread) {
        this.timelineThread = timelineThread;
    }

    public enum ObjectType {
        Unknown(0),
        TimelineEvent(0),
        TimelineThread(1),
        Timeline(2);

        @SuppressWarnings({"unused"})
        private int typeValue;

        ObjectType(int typeValue) {
            this.typeValue = typeValue;
        }

        public static ObjectType fromName(String name) {
            return ObjectType.valueOf(name);
        }
    }

    public enum MessageType {
        Response(0),

        Update(1);

        @SuppressWarnings({"unused"})
        private int typeValue;

        MessageType(int typeValue) {
            this.typeValue = typeValue;
        }

    }

    public class Headers {
        @SerializedName("ObjectType")
        private String objectType;

        @SerializedName("ResponseCode")
        private String responseCode;

        @SerializedName("RequestId")
        private String requestId;

        /**
         * Looks the constant up by exact name, so a name that matches no constant makes valueOf
         * throw IllegalArgumentException.
         */
        public ObjectType getObjectType() {
            return ObjectType.fromName(objectType);
        }

        public String getRequestId() {
            return requestId;
        }

        public String getResponseCode() {
            return responseCode;
        }

    }

}
