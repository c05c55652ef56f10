// Stands in for Realm Java's io.realm.RealmMigration (Realm's native core does not load on the JVM).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
