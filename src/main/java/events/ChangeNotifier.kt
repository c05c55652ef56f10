package events

/**
 * Tells the listeners of a store which of its keys changed, in the order they were added.
 */
class ChangeNotifier<T> {
    private val listeners = mutableListOf<(T) -> Unit>()

    fun notifyChanged(key: T) {
        listeners.toList().forEach { it(key) }
    }
}
