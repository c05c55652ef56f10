/*
 * Static helpers that supply a fixed authority string, the default event encoding, AccountStore's
 * schema version and the context's package name. The class is abstract with no instances.
 */
package app.events;

import android.content.Context;

public abstract class EventStoreUtils {
  static String getAuthority() {
    return "com.google.android.datatransport.events";
  }

  static EventEncoding getDefaultEncoding() {
    return EventEncoding.DEFAULT;
  }

  static int getSchemaVersion() {
    return AccountStore.SCHEMA_VERSION;
  }

  static String resolvePackageName(Context ctx) {
    return ctx.getPackageName();
  }
}
