/*
 * Dagger factory that builds a ClockedStore from five providers. get resolves the two clocks, the
 * encoding and the account store when it is called, but passes the authority provider on
 * unresolved. create only stores the providers, and newInstance is the direct constructor path
 * that other generated code can call with objects it already has.
 */
package app.events;

import app.time.Clock;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ClockedStoreFactory implements Factory<ClockedStore> {
  /**
   * Both clocks share the type Provider<Clock>, so swapping the uptime and wall clock arguments
   * still compiles; only the parameter order tells them apart.
   */
  private final Provider<Clock> uptimeClock;

  private final Provider<Clock> wallClock;

  private final Provider<EventEncoding> encoding;

  private final Provider<AccountStore> accountStore;

  private final Provider<String> authorityProvider;

  public ClockedStoreFactory(Provider<Clock> uptimeClock, Provider<Clock> wallClock,
      Provider<EventEncoding> encoding, Provider<AccountStore> accountStore,
      Provider<String> authorityProvider) {
    this.uptimeClock = uptimeClock;
    this.wallClock = wallClock;
    this.encoding = encoding;
    this.accountStore = accountStore;
    this.authorityProvider = authorityProvider;
  }

  @Override
  public ClockedStore get() {
    // Each call resolves fresh values from the providers and builds a new ClockedStore, so sharing
    // one store depends on how the providers are scoped.
    return newInstance(uptimeClock.get(), wallClock.get(), encoding.get(), accountStore.get(), authorityProvider);
  }

  public static ClockedStoreFactory create(Provider<Clock> uptimeClock,
      Provider<Clock> wallClock, Provider<EventEncoding> encoding,
      Provider<AccountStore> accountStore, Provider<String> authorityProvider) {
    return new ClockedStoreFactory(uptimeClock, wallClock, encoding, accountStore, authorityProvider);
  }

  public static ClockedStore newInstance(Clock uptimeClock, Clock wallClock,
      Object encoding, Object accountStore, Provider<String> authorityProvider) {
    return new ClockedStore(uptimeClock, wallClock, (EventEncoding) encoding, (AccountStore) accountStore, authorityProvider);
  }
}
