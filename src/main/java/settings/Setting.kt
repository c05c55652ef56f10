package settings

import java.io.Serializable

/**
 * key is the storage key; default is returned when nothing is stored.
 */
data class Setting<T : Serializable> internal constructor(
    val key: String,
    val default: T
)
