/*
 * Backs the RealmHandle facade with one io.realm.Realm opened from a configuration, passing each
 * call straight through to it. Query calls wrap the Realm query in QueryBuilder or the results in
 * ResultList. Writes such as createObject and copyToRealm follow Realm's rule that they run
 * between beginTransaction and either commitTransaction or cancelTransaction.
 */
package app.realm2;

import io.realm.RealmConfiguration;
import io.realm.RealmObject;

import log.Logger2;
import log.Logs;

public class RealmHandleImpl extends RealmHandle {

    private Logger2 logger = Logs.getLogger(RealmHandleImpl.class);

    private io.realm.Realm realm;


    /**
     * Opens no Realm, so realm stays null.
     */
    protected RealmHandleImpl() {

    }


    RealmHandleImpl(final RealmConfiguration configuration) {

        // Realm.getInstance opens or reuses the instance for this configuration on the calling
        // thread; each handle should be closed with close() on that thread.
        realm = io.realm.Realm.getInstance(configuration);
    }


    @Override
    public void beginTransaction() {

        realm.beginTransaction();
    }


    @Override
    public void cancelTransaction() {

        realm.cancelTransaction();
    }


    @Override
    public void close() {

        realm.close();
    }


    @Override
    public void commitTransaction() {

        realm.commitTransaction();
    }


    @Override
    public void deleteAll() {

        realm.deleteAll();
    }


    @Override
    public boolean isClosed() {

        return realm.isClosed();
    }


    @Override
    public boolean isInTransaction() {

        return realm.isInTransaction();
    }


    @Override
    public boolean isEmpty() {

        return realm.isEmpty();
    }


    @Override
    public void refresh() {

        realm.refresh();
    }


    @Override
    public <E extends RealmObject> QueryBuilder<E> where(final Class<E> realmObjectClass) {

        return new QueryBuilder<>(realm.where(realmObjectClass));
    }


    @Override
    public <E extends RealmObject> ResultList<E> findAll(final Class<E> realmObjectClass) {

        return new ResultList<>(realm.where(realmObjectClass).findAll());
    }


    @Override
    public <E extends RealmObject> E copyToRealm(final E realmObject) {

        return realm.copyToRealm(realmObject);
    }


    /**
     * key is passed as the new object's primary key value.
     */
    @Override
    public <E extends RealmObject> E createObjectWithKey(final Class<E> clazz, final Object key) {

        return realm.createObject(clazz, key);
    }


    @Override
    public <E extends RealmObject> E createObject(final Class<E> clazz) {

        return realm.createObject(clazz);
    }
}
