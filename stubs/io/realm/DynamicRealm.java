// Stands in for Realm Java's io.realm.DynamicRealm (Realm's native core does not load on the JVM):
// the schema view a RealmMigration is given.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
