package app.realm2;

import io.realm.RealmConfiguration;

/**
 * Opens handles and deletes the database for a configuration. RealmHandle holds one
 * instance for all its static calls.
 */
public interface RealmProvider {


    public RealmHandle createHandle(RealmConfiguration configuration);

    public boolean deleteRealm(RealmConfiguration configuration);
}
