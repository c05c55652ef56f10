/*
 * Static facade over job and cancellation helpers that holds no state. Every method except
 * cancelFuture forwards to JobSupport, and cancelFuture forwards to FutureCancellation, with
 * arguments and results passed through unchanged.
 */
package coroutines;

import continuations.CoroutineContext;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

public final class JobHandlesKt {
    public static final DisposableHandle handleOf(Job handleOf) {
        return JobSupport.handleOf(handleOf);
    }

    /**
     * mask and obj reach JobSupport.handleOf$default exactly as given.
     */
    public static DisposableHandle handleOf$default(Job job, int mask, Object obj) {
        return JobSupport.handleOf$default(job, mask, obj);
    }

    public static final void cancelCoroutine(CoroutineContext cancelCoroutine, CancellationException cancellationException) {
        JobSupport.cancelCoroutine(cancelCoroutine, cancellationException);
    }

    public static void cancelCoroutine$default(CoroutineContext context, CancellationException cancellationException, int mask, Object obj) {
        JobSupport.cancelCoroutine$default(context, cancellationException, mask, obj);
    }

    public static final void checkActive(CoroutineContext checkActive) {
        JobSupport.checkActive(checkActive);
    }

    public static final void cancelJob(Job cancelJob) {
        JobSupport.cancelJob(cancelJob);
    }

    /**
     * The only call here that leaves JobSupport: the future travels with the continuation to
     * FutureCancellation.
     */
    public static final void cancelFuture(CancellableContinuation<?> cancelFuture, Future<?> future) {
        FutureCancellation.cancelFuture(cancelFuture, future);
    }
}
