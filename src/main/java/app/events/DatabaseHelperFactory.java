/*
 * Dagger factory that builds an AccountStore from a context, a database name and a schema version
 * taken from three providers. Each get builds a new store. provideDatabaseHelper is the static
 * path that skips the providers.
 */
package app.events;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DatabaseHelperFactory implements Factory<AccountStore> {
  private final Provider<Context> contextProvider;

  private final Provider<String> databaseName;

  private final Provider<Integer> versionProvider;

  public DatabaseHelperFactory(Provider<Context> contextProvider,
      Provider<String> databaseName, Provider<Integer> versionProvider) {
    this.contextProvider = contextProvider;
    this.databaseName = databaseName;
    this.versionProvider = versionProvider;
  }

  @Override
  public AccountStore get() {
    // intValue unboxes the provided Integer, so a null version throws NullPointerException before
    // any store is built.
    return provideDatabaseHelper(contextProvider.get(), databaseName.get(), versionProvider.get().intValue());
  }

  public static DatabaseHelperFactory create(Provider<Context> contextProvider,
      Provider<String> databaseName, Provider<Integer> versionProvider) {
    return new DatabaseHelperFactory(contextProvider, databaseName, versionProvider);
  }

  public static AccountStore provideDatabaseHelper(Context context, String databaseName,
      int version) {
    return new AccountStore(context, databaseName, version);
  }
}
