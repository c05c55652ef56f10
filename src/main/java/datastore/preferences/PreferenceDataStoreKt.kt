/*
 * Builds the Context property delegate for a named preferences DataStore. By default it has no
 * corruption handler and no migrations. The store runs on the IO dispatcher under a SupervisorJob,
 * so a failing child coroutine does not cancel the scope.
 */
package datastore.preferences

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

fun createDataStore(name: String,
                    corruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = null,
                    produceMigrations: (Context) -> List<DataMigration<Preferences>> = { _ -> emptyList() },
                    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
): ReadOnlyProperty<Context, DataStore<Preferences>> {
    return PreferenceDataStoreDelegate(name, corruptionHandler, produceMigrations, scope)
}
