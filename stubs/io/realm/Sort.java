// Stands in for Realm Java's io.realm.Sort (Realm's native core does not load on the JVM).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
