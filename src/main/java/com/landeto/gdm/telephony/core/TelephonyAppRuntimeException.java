/*
 * Unchecked exception that carries only a message, passed unchanged to RuntimeException.
 */
package com.landeto.gdm.telephony.core;

public class TelephonyAppRuntimeException extends RuntimeException {

    public TelephonyAppRuntimeException(String s){
        super(s);
    }

}
