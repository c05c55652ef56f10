/*
 * Builds one Realm configuration with a fixed name, schema version, migration and compaction on
 * launch, adding an encryption key when one was set, and caches it.
 */
package app.realm;

import io.realm.RealmConfiguration;

public class RealmConfigProvider {

    private byte[] encryptionKey;
    RealmConfiguration configuration;
    TimelineMigration migration;
    String realmName;

    public RealmConfigProvider(TimelineMigration migration, String realmName) {
        this.migration = migration;
        this.realmName = realmName;
    }

    public RealmConfiguration getConfiguration(RealmConfiguration.Builder configBuilder) {

        // The first configuration built is returned on every later call, and their builders are
        // ignored. setEncryptionKey must therefore come before the first call.
        if (configuration != null) {
            return configuration;
        }

        configBuilder.name(this.realmName)
            .schemaVersion(4L)
            .migration(migration)
            .compactOnLaunch();

       if (encryptionKey != null) {
           configBuilder.encryptionKey(encryptionKey);
       }

        configuration = configBuilder.build();
        return configuration;
    }

    /**
     * Encrypt realm database
     *
     * @param encryptionKey key
     */
    public void setEncryptionKey(byte[] encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

}
