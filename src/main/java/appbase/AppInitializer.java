package appbase;

import android.content.Context;

/**
 * Called from attachBaseContext, before onCreate: the place where a device installs the app's secondary dex
 * files. Here all classes are on one class path, so there is nothing to add.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void install(Context context) {
    }
}
