/*
 * Provides a catch operator for flows. CatchFlow runs catchImpl, which wraps the collector so it
 * can record any exception thrown downstream. When collection fails, that record decides the
 * outcome: only a purely upstream failure is returned and handed to the action, and every other
 * failure is rethrown.
 */
package flow

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

public fun <T : Any> catch(
    upstream: FlowSource<T>,
    action: suspend FlowCollector<T>.(Throwable) -> Unit
): FlowSource<T> =
    CatchFlow(upstream, action)


public suspend fun <T : Any> catchImpl(
    upstream: FlowSource<T>,
    collector: FlowCollector<T>
): Throwable? {
    // Holds the exception the downstream collector threw, so the outer catch can tell whose
    // failure it caught.
    val fromDownstream = Ref.ObjectRef<Throwable>()
    return try {
        upstream.collect(object : FlowCollector<T> {
            override suspend fun emit(value: T) {
                try {
                    collector.emit(value)
                } catch (e: Throwable) {
                    fromDownstream.element = e
                    throw e
                }
            }
        })
        null
    } catch (e: Throwable) {
        val downstreamException = fromDownstream.element
        if (isSameException(e, downstreamException) || isCancelledWith(e, coroutineContext)) {
            throw e // Rethrow downstream exception or cancellation
        }
        if (downstreamException == null) {
            return e // Upstream exception, forward
        }
        // Both upstream and downstream exception: a cancellation is added to the downstream one,
        // otherwise the downstream one is added to the upstream one
        if (e is CancellationException) {
            downstreamException.addSuppressed(e)
            throw downstreamException
        } else {
            e.addSuppressed(downstreamException)
            throw e
        }
    }
}

private fun isSameException(e: Throwable, other: Throwable?): Boolean =
    other != null && other == e

@OptIn(InternalCoroutinesApi::class)
private fun isCancelledWith(e: Throwable, context: CoroutineContext): Boolean {
    val job = context[Job]
    // This is true only when the job is cancelled and its own cancellation exception is the one
    // caught.
    return job != null && job.isCancelled && isSameException(e, job.getCancellationException())
}

private class CatchFlow<T : Any>(
    private val upstream: FlowSource<T>,
    private val action: suspend FlowCollector<T>.(Throwable) -> Unit
) : FlowSource<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        val cause = catchImpl(upstream, collector)
        // The action runs with the original collector as receiver, so it can emit fallback values.
        // A null cause means collection finished normally, and the action is skipped.
        if (cause != null) action(collector, cause)
    }
}
