/*
 * Checks the collector, then feeds it the whole flow.
 */
package flow

public suspend inline fun <T> emitAll(collector: FlowCollector<T>, flow: FlowSource<T>) {
    ensureActive(collector)
    return flow.collect(collector)
}
