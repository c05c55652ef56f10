// Stands in for Realm Java's io.realm.RealmList (Realm's native core does not load on the JVM):
// a plain list held in a model field.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
