package app.realm2;

import io.realm.RealmConfiguration;

/**
 * The default provider that RealmHandle uses for open and delete.
 */
public class RealmProviderImpl implements RealmProvider {

    @Override
    public RealmHandle createHandle(final RealmConfiguration configuration) {

        // Each call opens a new handle that the caller must close.
        return new RealmHandleImpl(configuration);
    }


    @Override
    public boolean deleteRealm(final RealmConfiguration configuration) {

        return io.realm.Realm.deleteRealm(configuration);
    }
}
