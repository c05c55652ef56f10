package datastore.preferences

import android.content.Context
import java.io.File

/**
 * Suffix is fixed, so "user" maps to "user.preferences_pb"; renaming it orphans existing data.
 */
internal fun Context.preferencesFile(name: String): File = o0.a_2.a(this, name + ".preferences_pb")
