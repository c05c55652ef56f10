/*
 * Receiving end of a flow; values arrive via suspending emit.
 */
package flow

interface FlowCollector<in T> {
    public abstract suspend fun emit(value: T)

}
