/*
 * Upgrades the Realm schema by exactly one version, adding the isSpam field to
 * RealmTimelineThread.
 */
package app.realm;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;
import io.realm.exceptions.RealmMigrationNeededException;

/**
 * Realm migrations
 */
public class TimelineMigration implements RealmMigration {


    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();
        // A gap of two or more versions throws, so Realm reports that a migration is needed; an
        // old version equal to or newer than the new one changes nothing.
        if(oldVersion < newVersion - 1) {
            throw new RealmMigrationNeededException("", "");
        } else if (oldVersion == newVersion -1) {
            //Add new field
            schema.get("RealmTimelineThread").addField("isSpam", Boolean.class);
        }
    }
}
