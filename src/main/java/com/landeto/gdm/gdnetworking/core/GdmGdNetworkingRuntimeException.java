/*
 * Unchecked exception; SsoTokenRequest throws it when a token is missing.
 */
package com.landeto.gdm.gdnetworking.core;

public class GdmGdNetworkingRuntimeException extends RuntimeException {

    public GdmGdNetworkingRuntimeException(String message) {
        super(message);
    }
}
