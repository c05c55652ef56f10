/*
 * Unchecked exception that carries only a caller-supplied message.
 */
package com.landeto.gdm.shared.core;

public class GdmSharedRuntimeException extends RuntimeException {

    public GdmSharedRuntimeException(String message) {
        super(message);
    }
}
