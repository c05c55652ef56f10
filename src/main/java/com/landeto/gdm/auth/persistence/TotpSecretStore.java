/*
 * Gives access to stored TOTP secrets: each method opens a handle on the shared auth
 * configuration, calls GdmAuthRealmTotpSecret's helpers, copies results into TotpSecretData and
 * closes the handle in finally. setInstance must be called before getInstance, which otherwise
 * throws.
 */
package com.landeto.gdm.auth.persistence;

import android.content.Context;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

import app.realm2.QueryBuilder;
import app.realm2.RealmHandle;

import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

public class TotpSecretStore {

    private final RealmConfiguration configuration;

    private static TotpSecretStore instance;

    public static TotpSecretStore getInstance() {
        if (instance == null) {
            throw new GdmAuthRuntimeException("init method must be called from Application onCreate method before first use");
        }

        return instance;
    }

    public static void setInstance(TotpSecretStore value) {
        instance = value;
    }

    public TotpSecretStore(Context context) {
        configuration = RealmConfigProvider.getInstance(context).getConfiguration();
    }

    public List<TotpSecretData> getAll() {
        RealmHandle handle = RealmHandle.open(configuration);
        List<TotpSecretData> data = new ArrayList<>();
        try {
            List<GdmAuthRealmTotpSecret> secrets = GdmAuthRealmTotpSecret.all(handle);
            for (GdmAuthRealmTotpSecret totpSecret : secrets) {
                // Each row is copied while the handle is open; an empty table gives an empty list,
                // never null.
                data.add(TotpSecretData.fromRealm(totpSecret));
            }
        } finally {
            handle.close();
        }
        return data;
    }

    public TotpSecretData getByShopperId(final String shopperId) {
        RealmHandle handle = RealmHandle.open(configuration);
        try {
            GdmAuthRealmTotpSecret result = GdmAuthRealmTotpSecret.getByShopperId(handle, shopperId);
            // No row with that shopper id gives null rather than an exception.
            if (result == null) return null;
            return TotpSecretData.fromRealm(result);
        } finally {
            handle.close();
        }
    }

    public TotpSecretData getByUsername(final String username) {
        RealmHandle handle = RealmHandle.open(configuration);
        try {
            GdmAuthRealmTotpSecret result = GdmAuthRealmTotpSecret.getByUsername(handle, username);
            if (result == null) return null;
            return TotpSecretData.fromRealm(result);
        } finally {
            handle.close();
        }
    }

    public void save(String shopperId, String firstName, String lastName, String username, String secret) {
        RealmHandle handle = RealmHandle.open(configuration);
        try {
            // The helper logs and rolls back a failed save; this caller is not told.
            GdmAuthRealmTotpSecret.save(handle, shopperId, firstName, lastName, username, secret);
        } finally {
            handle.close();
        }
    }

    public void delete(TotpSecretData secret) {
        RealmHandle handle = RealmHandle.open(configuration);
        // The transaction begins before the lookup, so finding and deleting run together.
        handle.beginTransaction();

        // Rows are matched by their stored secret value rather than by key, and only the first
        // match is deleted.
        QueryBuilder query = handle.where(GdmAuthRealmTotpSecret.class).contains("secret", secret.getSecret());

        try {
            GdmAuthRealmTotpSecret realmSecret = (GdmAuthRealmTotpSecret) query.getQuery().findFirst();
            realmSecret.deleteFromRealm();
            handle.commitTransaction();
        } catch (Exception ex) {
            handle.cancelTransaction();
        } finally {
            handle.close();
        }
    }
}
