/*
 * Keeps each Setting as a JSON string in a private SharedPreferences file, under the setting's
 * key. Values are decoded with Gson on read and encoded on write. After each write, the
 * ChangeNotifier is told which key changed.
 */
package settings

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import events.ChangeNotifier
import java.io.Serializable
import kotlin.reflect.KClass

@SuppressLint("ApplySharedPref")
@Instrumented
class SharedPreferencesSettingStore(context: Context,
                                    prefsName: String,
                                    private val gson: Gson) : SettingStore {
    private val changeNotifier = ChangeNotifier<String>()
    private val settingStoreAdapter = SettingStoreHolder(this)
    private val preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    override fun <T : Serializable> get(setting: Setting<T>, klazz: KClass<T>): T {
        // A missing key, or stored JSON that decodes to null, falls back to the setting's default.
        return preferences.getString(setting.key, null)
            ?.let { GsonInstrumentation.fromJson(gson, it, klazz.java) }
            ?: setting.default
    }

    override fun <T : Serializable> put(setting: Setting<T>, value: T) {
        val json = GsonInstrumentation.toJson(gson, value)
        // commit blocks until the write attempt finishes, so the notification below runs after it.
        preferences.edit()
            .putString(setting.key, json)
            .commit()
        changeNotifier.notifyChanged(setting.key)
    }

    companion object
}
