// Stands in for Realm Java's io.realm.exceptions.RealmException (Realm's native core does not load on the JVM).
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
