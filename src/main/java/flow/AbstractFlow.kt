package flow

import collectors.SafeCollector
import kotlin.coroutines.coroutineContext

public abstract class AbstractFlow<out T : Any?> : FlowSource<T> {

    // Collects through a safe collector bound to the current context and releases it afterwards
    public final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            collectImpl(safeCollector)
        } finally {
            // In finally so it runs whether collectImpl returns, throws or is cancelled.
            safeCollector.releaseIntercepted()
        }
    }

    /**
     * Subclasses receive the safe collector here, never the caller's raw collector.
     */
    public abstract suspend fun collectImpl(collector: FlowCollector<T>)
}
