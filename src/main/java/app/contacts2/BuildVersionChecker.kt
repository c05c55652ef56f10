/*
 * Reports whether the device's API level is at least the given level.
 */
package app.contacts2

import android.os.Build

class BuildVersionChecker {
    fun isSdkAtLeast(versionCode: Int): Boolean {
        return Build.VERSION.SDK_INT >= versionCode
    }
}
