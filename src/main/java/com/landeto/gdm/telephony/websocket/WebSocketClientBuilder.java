/*
 * Wraps an OkHttp client builder behind package-private fluent methods. Each timeout setter
 * forwards to the wrapped builder and returns this, so WebSocketManager can chain its settings
 * before build.
 */
package com.landeto.gdm.telephony.websocket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class WebSocketClientBuilder {
    private OkHttpClient.Builder clientBuilder;

    public WebSocketClientBuilder() {
        clientBuilder = new OkHttpClient.Builder();
    }

    /**
     * Creates a client from whatever settings have been applied so far.
     */
    OkHttpClient build() {
        return clientBuilder.build();
    }

    WebSocketClientBuilder connectTimeout(long timeout, TimeUnit timeUnit) {
        clientBuilder.connectTimeout(timeout, timeUnit);
        return this;
    }

    WebSocketClientBuilder readTimeout(long timeout, TimeUnit timeUnit) {
        clientBuilder.readTimeout(timeout, timeUnit);
        return this;
    }
}
