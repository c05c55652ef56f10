package com.landeto.gdm.auth.core;

/**
 * Unchecked error of the sign-in requests (a missing token, password, callback, ...).
 */
public class GdmAuthRuntimeException extends RuntimeException {

    public GdmAuthRuntimeException(String message) {
        super(message);
    }

    public GdmAuthRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
