// Stands in for Realm Java's io.realm.RealmQuery (Realm's native core does not load on the JVM):
// filters, sorts and picks distinct values over the objects of one class, read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Collects filters, distinct fields and sorts, and findAll applies them in that order to the
 * Store's table for the class. findAll returns a list fixed at the call, whereas Realm's
 * RealmResults are live and follow later writes.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private final List<Comparator<Object>> sorts = new ArrayList<>();
    private final List<String> distinctFields = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return filter(fieldName, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return filter(fieldName, v -> v != null && ((String) v).endsWith(value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        Set<String> set = new HashSet<>(Arrays.asList(values));
        return filter(fieldName, set::contains);
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = Realm.field(clazz, fieldName);
        Comparator<Object> byField = Comparator.comparing(o -> (Comparable<Object>) Realm.get(field, o),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        sorts.add(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        return this;
    }

    public RealmQuery<E> distinct(String fieldName) {
        Realm.field(clazz, fieldName);
        distinctFields.add(fieldName);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.store.table(clazz)) {
            boolean match = true;
            for (Predicate<Object> filter : filters) {
                match &= filter.test(object);
            }
            if (match) {
                found.add(clazz.cast(object));
            }
        }
        for (String fieldName : distinctFields) {
            Field field = Realm.field(clazz, fieldName);
            Set<Object> seen = new HashSet<>();
            found.removeIf(o -> !seen.add(Realm.get(field, o)));
        }
        sorts.stream().reduce(Comparator::thenComparing).ifPresent(found::sort);
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private RealmQuery<E> filter(String fieldName, Predicate<Object> test) {
        Field field = Realm.field(clazz, fieldName);
        filters.add(o -> test.test(Realm.get(field, o)));
        return this;
    }
}
