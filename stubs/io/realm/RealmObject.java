// Stands in for Realm Java's io.realm.RealmObject (Realm's native core does not load on the JVM):
// a model object is managed while its Realm store holds it.
package io.realm;

public abstract class RealmObject {
    transient Realm.Store store;
    transient boolean removed;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.checkInTransaction();
        store.table(getClass()).remove(this);
        store = null;
        removed = true;
    }

    public final boolean isValid() {
        return !removed;
    }

    public final boolean isManaged() {
        return store != null;
    }
}
