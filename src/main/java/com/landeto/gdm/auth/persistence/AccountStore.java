/*
 * Stores and reads signed-in accounts in the auth Realm database, one row per shopper id, and
 * keeps the enabled-features answer in memory only. Each persistence method opens its own handle
 * on the shared configuration, delegates to GdmAuthRealmAccount's static helpers, and closes the
 * handle in a finally block. setInstance must be called once before getInstance, which otherwise
 * throws.
 */
package com.landeto.gdm.auth.persistence;

import android.content.Context;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;
import com.landeto.gdm.auth.core.GdmAuthSsoToken;

import app.realm2.RealmHandle;
import auth.sso2.JwtToken;

import io.realm.RealmConfiguration;

public class AccountStore {

    /**
     * Taken from the RealmConfigProvider singleton, the same object TotpSecretStore uses, so both
     * stores open one database file.
     */
    private final RealmConfiguration configuration;

    private static AccountStore instance;

    private String enabledFeatures;

    public static AccountStore getInstance() {
        // Construction needs a Context, which this static accessor lacks, so no instance is built
        // here.
        if (instance == null) {
            throw new GdmAuthRuntimeException("init method must be called from Application onCreate method before first use");
        }

        return instance;
    }

    public static void setInstance(AccountStore value) {
        instance = value;
    }

    public AccountStore(Context context) {
        configuration = RealmConfigProvider.getInstance(context).getConfiguration();
    }

    /**
     * The features API's answer for the signed-in account, kept while the app runs.
     */
    public String getEnabledFeatures() {
        return enabledFeatures;
    }

    public void setEnabledFeatures(String enabledFeatures) {
        this.enabledFeatures = enabledFeatures;
    }

    public AuthSession getCurrentSession() {
        RealmHandle handle = RealmHandle.open(configuration);
        try {
            GdmAuthRealmAccount current = GdmAuthRealmAccount.getCurrent(handle);
            if (current == null) return null;
            // Converted to an AuthSession before the finally closes the handle, so the caller gets
            // parsed tokens rather than a row tied to a closed handle. Returns null when no row is
            // flagged current.
            return AuthSession.fromAccount(current);
        } finally {
            handle.close();
        }
    }

    public void deleteAccount(AuthSession authSession) {
        RealmHandle handle = RealmHandle.open(configuration);
        try {
            GdmAuthRealmAccount.delete(handle, authSession.getToken().getShopperId());
        } finally {
            handle.close();
        }
    }

    public void saveToken(GdmAuthSsoToken token, String infoJwt, boolean makeCurrent) {
        RealmHandle handle = RealmHandle.open(configuration);
        try {
            // A failed save is logged and rolled back inside GdmAuthRealmAccount.save, and nothing
            // is reported to this caller.
            GdmAuthRealmAccount.save(handle, token, infoJwt, makeCurrent);
        } finally {
            handle.close();
        }
    }

    public void saveAccount(JwtToken token, String info, boolean makeCurrent) {
        RealmHandle handle = RealmHandle.open(configuration);
        try {
            GdmAuthRealmAccount.save(handle, token, info, makeCurrent);
        } finally {
            handle.close();
        }
    }
}
