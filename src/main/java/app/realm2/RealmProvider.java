package app.realm2;

import io.realm.RealmConfiguration;

/**
 * Opens handles and checks for an existing database for a configuration. RealmHandle holds one
 * instance for all its static calls.
 */
public interface RealmProvider {


    public RealmHandle createHandle(RealmConfiguration configuration);

    public boolean checkExists(RealmConfiguration configuration);
}
