/*
 * Unchecked exception with a message; sendAuthenticated declares it in its throws clause.
 */
package com.landeto.gdm.networking.core;

public class GdmNetworkingRuntimeException extends RuntimeException {

    public GdmNetworkingRuntimeException(String message) {
        super(message);
    }
}
