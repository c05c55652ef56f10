/*
 * Hands a bound client the service instance itself through LocalBinder, so a client in the same
 * process calls registerListener and unregisterListener directly. Both go through
 * TelephonyManager.listen, and unregistering is that same call with LISTEN_NONE, so the client
 * must pass the same listener object it registered. buildPayload is a static helper that touches
 * none of this.
 */
package com.landeto.gdm.telephony.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;

/**
 * Bound service through which screens listen to the phone's call state (TelephonyManager.listen) while a
 * test call runs.
 */
public class PhoneStateListenerService extends Service {
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public PhoneStateListenerService getService() {
            return PhoneStateListenerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(PhoneStateListener listener, int events) {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, events);
    }

    public void unregisterListener(PhoneStateListener listener) {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    /** The parts one after another, in the order given. */
    public static byte[] buildPayload(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            // A null part throws NullPointerException at part.length; no parts at all gives an
            // empty array.
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
