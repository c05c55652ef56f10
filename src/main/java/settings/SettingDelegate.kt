/*
 * Uses the delegated property's name as the Setting key, together with the given default.
 */
package settings

import java.io.Serializable
import kotlin.reflect.KProperty

class SettingDelegate<T : Serializable> internal constructor(private val default: T) {
    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): Setting<T> {
        return Setting(property.name, default)
    }
}
