package com.landeto.gdm.uxcore;

/**
 * Thrown when the UI core is used before it is set up.
 */
public class GdmUXCoreRuntimeException extends RuntimeException {

    public GdmUXCoreRuntimeException(String message) {
        super(message);
    }
}
