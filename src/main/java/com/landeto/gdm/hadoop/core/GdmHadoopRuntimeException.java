/*
 * Unchecked exception that carries only a caller-supplied message.
 */
package com.landeto.gdm.hadoop.core;

public class GdmHadoopRuntimeException extends RuntimeException {

    public GdmHadoopRuntimeException(String message) {
        super(message);
    }
}
