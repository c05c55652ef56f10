/*
 * Carries one of three connection states: opened, closed or failed. WebSocketManager's listener
 * updates its own flags first and then posts this event, so subscribers see the manager already in
 * the new state.
 */
package com.landeto.gdm.telephony.websocket;

/**
 * The websocket posts this to EventBus when it has changed state.
 */
public class StreamStateEvent {

    public enum StreamEventType {
        WebSocketOpened(0),
        WebSocketClosed(1),
        WebSocketFailed(2);

        @SuppressWarnings({"unused"})
        private int typeValue;

        StreamEventType(int typeValue) {
            this.typeValue = typeValue;
        }

    }

    private StreamEventType type;

    public StreamStateEvent(StreamEventType type) {
        this.type = type;
    }

    public StreamEventType getType() {
        return type;
    }

}
