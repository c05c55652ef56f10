/*
 * Builds the Realm configuration for the auth database once and hands the same instance to every
 * caller, so AccountStore and TotpSecretStore share one file.
 */
package com.landeto.gdm.auth.persistence;

import android.content.Context;

import io.realm.RealmConfiguration;

public class RealmConfigProvider {
    private static RealmConfigProvider instance;

    private final RealmConfiguration configuration;

    /**
     * The first call creates the instance; later calls return it whatever Context they pass.
     */
    public static RealmConfigProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RealmConfigProvider(context);
        }

        return instance;
    }

    public RealmConfigProvider(Context context) {
        // The file name, the module's model classes and schema version 3 fix the stored schema;
        // changing the models needs a higher version and a migration before Realm opens an
        // existing file.
        configuration = new RealmConfiguration.Builder()
            .name("GdmAuth.realm")
            .modules(new GdmAuthRealmModule())
            .schemaVersion(3L)
            .compactOnLaunch()
            .build();
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }
}
