/*
 * Wraps a suspending emit block as a collectable flow source.
 */
package flow

@Suppress("NOTHING_TO_INLINE")
public inline fun <T : Any?> flow(
    noinline block: suspend FlowCollector<T>.() -> Unit
): FlowSource<T> =
    SafeFlow(block)
