// Stands in for Realm Java's io.realm.Realm (Realm's native core does not load on the JVM):
// an in-memory object store per configuration path, with write transactions that commit or roll back.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps each configuration path's objects in an in-memory Store held in a static map, where Realm
 * keeps them in a file, so they last only for the process and init empties every store whenever
 * the app's files folder changes. An instance here may be used from any thread, unlike Realm,
 * which throws on access from a thread other than the one that opened it; the Store's lock makes a
 * transaction begun on another thread wait instead.
 */
public class Realm {
    static Context applicationContext;
    private static final Map<String, Store> STORES = new HashMap<>();

    final Store store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Realm keeps its files in the app's files folder: an app with another folder (a fresh install, as each
        // Robolectric test is) starts with nothing stored.
        if (applicationContext == null || !app.getFilesDir().equals(applicationContext.getFilesDir())) {
            applicationContext = app;
            synchronized (STORES) {
                STORES.clear();
            }
        }
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            // The store is found by path alone, so opening a path again with another key or other
            // settings reuses the same objects, where Realm rejects a configuration that differs
            // from the one already open on that file.
            Store store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new Store(configuration.getSchemaVersion());
                STORES.put(configuration.getPath(), store);
            } else if (configuration.getSchemaVersion() < store.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                        + " is less than last set version " + store.schemaVersion + ".");
            } else if (configuration.getSchemaVersion() > store.schemaVersion) {
                if (configuration.getMigration() == null) {
                    throw new io.realm.exceptions.RealmMigrationNeededException(configuration.getPath(),
                            "Realm on disk need to migrate from v" + store.schemaVersion + " to v" + configuration.getSchemaVersion());
                }
                // The migration gets a new, empty DynamicRealm that is dropped afterwards, so its
                // schema edits change nothing, whereas Realm's migration works on the stored
                // schema and data.
                configuration.getMigration().migrate(new DynamicRealm(), store.schemaVersion, configuration.getSchemaVersion());
                store.schemaVersion = configuration.getSchemaVersion();
            }
            store.openCount++;
            return new Realm(store);
        }
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.getPath());
            if (store != null && store.openCount > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + configuration.getPath());
            }
            return STORES.remove(configuration.getPath()) != null;
        }
    }

    public void beginTransaction() {
        checkIfValid();
        store.lock.lock();
        store.snapshot();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        store.backup = null;
        endTransaction();
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.rollback();
        endTransaction();
    }

    public boolean isInTransaction() {
        return !closed && inTransaction;
    }

    /** Reads see every commit at once in this store, so there is nothing to advance. */
    public void refresh() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
        }
    }

    public void deleteAll() {
        checkInTransaction();
        for (List<RealmObject> table : store.tables.values()) {
            for (RealmObject object : table) {
                object.store = null;
                object.removed = true;
            }
            table.clear();
        }
    }

    public boolean isEmpty() {
        checkIfValid();
        for (List<RealmObject> table : store.tables.values()) {
            if (!table.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        synchronized (STORES) {
            store.openCount--;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        // This overload does not reject a class with a primary key, as Realm does with a
        // RealmException pointing to the keyed overload; here the key field keeps its default, so
        // a second such object with the same default fails in Store.add.
        E object = newInstance(clazz);
        store.add(object);
        return object;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field key = primaryKey(clazz);
        if (key == null) {
            throw new RealmException("'" + clazz.getSimpleName() + "' does not have a primary key defined");
        }
        E object = newInstance(clazz);
        set(key, object, primaryKeyValue);
        store.add(object);
        return object;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        return copy(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, Map<RealmObject, RealmObject> copies) {
        if (object.store == store) {
            return object;
        }
        if (copies.containsKey(object)) {
            return (E) copies.get(object);
        }
        E managed = newInstance((Class<E>) object.getClass());
        copies.put(object, managed);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = copy((RealmObject) value, copies);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmObject ? copy((RealmObject) item, copies) : item);
                }
                value = list;
            }
            set(field, managed, value);
        }
        store.add(managed);
        return managed;
    }

    private void endTransaction() {
        inTransaction = false;
        store.lock.unlock();
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + clazz.getName() + ": " + e);
        }
    }

    /** The stored fields of a model class: its own and its superclasses' up to RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mods = field.getModifiers();
                if (!Modifier.isStatic(mods) && !Modifier.isTransient(mods) && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException(e.toString());
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException(e.toString());
        }
    }

    /** The objects of one configuration path, shared by every Realm instance opened on it. */
    static final class Store {
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        final ReentrantLock lock = new ReentrantLock();
        long schemaVersion;
        int openCount;
        private Map<Class<?>, List<RealmObject>> backup;
        private Map<RealmObject, Object[]> backupValues;

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        List<RealmObject> table(Class<?> clazz) {
            return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
        }

        void checkInTransaction() {
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
        }

        void add(RealmObject object) {
            Field key = primaryKey(object.getClass());
            if (key != null) {
                Object value = get(key, object);
                for (RealmObject other : table(object.getClass())) {
                    if (Objects.equals(get(key, other), value)) {
                        throw new RealmException("Primary key value already exists: " + value);
                    }
                }
            }
            object.store = this;
            table(object.getClass()).add(object);
        }

        /** Keeps each table and each stored object's field values as they stand, for a rollback. */
        void snapshot() {
            backup = new HashMap<>();
            backupValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                backup.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject object : entry.getValue()) {
                    List<Field> fields = fields(object.getClass());
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        Object value = get(fields.get(i), object);
                        values[i] = value instanceof RealmList ? new ArrayList<>((RealmList<?>) value) : value;
                    }
                    backupValues.put(object, values);
                }
            }
        }

        @SuppressWarnings("unchecked")
        void rollback() {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject object : table) {
                    object.store = null;
                    object.removed = true;
                }
            }
            tables.clear();
            tables.putAll(backup);
            for (Map.Entry<RealmObject, Object[]> entry : backupValues.entrySet()) {
                RealmObject object = entry.getKey();
                List<Field> fields = fields(object.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    Object value = entry.getValue()[i];
                    Object current = get(fields.get(i), object);
                    if (current instanceof RealmList && value instanceof List) {
                        ((RealmList<Object>) current).clear();
                        ((RealmList<Object>) current).addAll((List<Object>) value);
                    } else {
                        set(fields.get(i), object, value instanceof ArrayList && !(value instanceof RealmList) ? toRealmList((List<Object>) value) : value);
                    }
                }
                object.store = this;
                object.removed = false;
            }
            backup = null;
            backupValues = null;
        }

        private static RealmList<Object> toRealmList(List<Object> values) {
            RealmList<Object> list = new RealmList<>();
            list.addAll(values);
            return list;
        }
    }
}
