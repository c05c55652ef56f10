/*
 * Something that can push its values into a given collector.
 */
package flow

public interface FlowSource<out T : Any?> {
    public abstract suspend fun collect(collector: FlowCollector<T>)
}
