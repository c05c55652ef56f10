package settings

import java.io.Serializable
import kotlin.reflect.KProperty

/**
 * key is the storage key; default is returned when nothing is stored.
 */
data class Setting<T : Serializable> internal constructor(
    val key: String,
    val default: T
) {
    /** A property delegated to a SettingDelegate holds the Setting itself. */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Setting<T> = this
}
