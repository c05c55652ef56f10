/*
 * Reports whether a network is active, using the ConnectivityManager obtained once when initialize
 * is called; getInstance returns null until then.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import log.Logger2;
import log.LoggerFactory;

public class NetworkMonitor {
    private static final Logger2 log = LoggerFactory.getLogger(NetworkMonitor.class);

    private static NetworkMonitor instance;

    private ConnectivityManager connectivityManager;

    private NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new NetworkMonitor(context);
    }

    public boolean isNetworkAvailable() {
        boolean isGood = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as available. With no manager or no active
            // network the result is false, and each check is logged.
            isGood = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        }
        log.debug("Network is good: " + isGood);
        return isGood;
    }
}
