package com.landeto.gdm.storage.core;

/**
 * A cause is required. RealmQueue passes the RealmException from a failed creation.
 */
public class GdmStorageRuntimeException extends RuntimeException {

    public GdmStorageRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
