package app.realm2;

import io.realm.RealmConfiguration;
import io.realm.RealmObject;

/**
 * This is an abstract facade over a Realm database. The static methods route every open and
 * delete through one provider.
 */
public abstract class RealmHandle {

    /**
     * The provider is fixed to RealmProviderImpl, so every open and delete call uses it.
     */
    private static RealmProvider provider = new RealmProviderImpl();


    public abstract void beginTransaction();

    public abstract void cancelTransaction();

    public abstract void close();

    public abstract void commitTransaction();

    public abstract void deleteAll();

    public abstract boolean isClosed();

    public abstract boolean isInTransaction();

    public abstract boolean isEmpty();

    public abstract void refresh();


    public abstract <E extends RealmObject> QueryBuilder<E> where(Class<E> realmObjectClass);


    public abstract <E extends RealmObject> E copyToRealm(E realmObject);

    public abstract <E extends RealmObject> E createObject(Class<E> clazz);

    public abstract <E extends RealmObject> E createObjectWithKey(Class<E> clazz, Object key);

    public abstract <E extends RealmObject> ResultList<E> findAll(Class<E> realmObjectClass);


    public static boolean deleteRealm(RealmConfiguration configuration) {

        return provider.deleteRealm(configuration);
    }


    /**
     * Each call returns a new handle, and the caller must close it.
     */
    public static RealmHandle open(final RealmConfiguration configuration) {

        return provider.createHandle(configuration);
    }
}
