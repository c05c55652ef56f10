/*
 * Typed setting storage; get takes a KClass so that a stored value can be decoded.
 */
package settings

import java.io.Serializable
import kotlin.reflect.KClass

interface SettingStore {
    fun <T : Serializable> get(setting: Setting<T>, klazz: KClass<T>): T
    fun <T : Serializable> put(setting: Setting<T>, value: T)
}
