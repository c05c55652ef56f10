/*
 * Builds one preferences DataStore per delegate instance, the first time the delegated Context
 * property is read, and returns that same store on every later read. The store is tied to the
 * application context and writes to the file derived from name. It runs in the given scope, and
 * its migrations come from produceMigrations, which is called only when the store is built.
 */
package datastore.preferences

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class PreferenceDataStoreDelegate(private val name: String,
                                           private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
                                           private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
                                           private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    @Volatile
    private var store: DataStore<Preferences>? = null
    private val lock = Any()

    // Creates the store once, on first access, using double-checked locking.
    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        return store ?: synchronized(lock) {
            store ?: thisRef.applicationContext.let { applicationContext ->
                PreferenceDataStoreFactory.create(
                    corruptionHandler = corruptionHandler,
                    migrations = produceMigrations(applicationContext),
                    scope = scope
                ) {
                    applicationContext.preferencesFile(name)
                }.also {
                    store = it
                }
            }
        }
    }
}
