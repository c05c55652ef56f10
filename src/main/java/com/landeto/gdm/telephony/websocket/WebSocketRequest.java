/*
 * Builds the outgoing command frame that WebSocketManager serializes with Gson. The constructor
 * sets the message type to Request, the command to the enum constant's name, and a fresh random
 * UUID as the RequestId header, which getRequestId reads back.
 */
package com.landeto.gdm.telephony.websocket;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebSocketRequest {

    @SerializedName("MessageType")
    String messageType;

    @SerializedName("Command")
    String command;

    @SerializedName("Headers")
    Map<String, Object> headers;

    @SerializedName("Parameters")
    Map<String, Object> parameters;

    public WebSocketRequest(Command command, Map<String, Object> parameters) {
        this.messageType = "Request";
        this.command = command.toString();
        this.headers = new HashMap<>();
        // Each request gets its own id, so responses carrying a RequestId header can be told
        // apart.
        headers.put("RequestId", UUID.randomUUID().toString());
        this.parameters = parameters;
    }

    public String getRequestId() {
        return (String) headers.get("RequestId");
    }

    public enum Command {
        Unknown(-1),
        Subscribe(0),
        Unsubscribe(1),
        Ping(2);

        @SuppressWarnings({"unused"})
        private int typeValue;

        Command(int typeValue) {
            this.typeValue = typeValue;
        }

    }

}
