/*
 * Dagger factory that supplies the app's package name, read from the provided Context through
 * EventStoreUtils.resolvePackageName.
 */
package app.events;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class PackageNameFactory implements Factory<String> {
  private final Provider<Context> contextProvider;

  public PackageNameFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    return providePackageName(contextProvider.get());
  }

  public static PackageNameFactory create(Provider<Context> contextProvider) {
    return new PackageNameFactory(contextProvider);
  }

  public static String providePackageName(Context context) {
    // A null package name throws NullPointerException with this message instead of being passed to
    // code that depends on a non-null value.
    return Preconditions.checkNotNull(EventStoreUtils.resolvePackageName(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
