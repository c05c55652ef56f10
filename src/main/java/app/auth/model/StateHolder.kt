package app.auth.model

/**
 * Holds the latest state given to update.
 */
class StateHolder<T> {
    var value: T? = null
        private set

    fun update(value: T) {
        this.value = value
    }
}
