/*
 * Maps a store name to its file by appending ".preferences_pb".
 */
package datastore.preferences

import android.content.Context
import androidx.datastore.dataStoreFile
import java.io.File

internal fun Context.preferencesFile(name: String): File = dataStoreFile(name + ".preferences_pb")
