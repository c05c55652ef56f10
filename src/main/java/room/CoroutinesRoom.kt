package room

import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.room.h_2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import l1.b_2
import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs Room callables on a dispatcher taken from the database.
 */
internal class CoroutinesRoom {
    companion object {
        @JvmStatic
        suspend fun <R> executeWithCancellation(
            db: RoomDatabase,
            inTransaction: Boolean,
            signal: CancellationSignal,
            callable: Callable<R>
        ): R {
            // Both database checks pass: call directly on the current thread
            if (db.y() && db.s()) return callable.call()

            // Dispatcher of an enclosing TransactionElement, else one picked from the database
            val transactionDispatcher = coroutineContext[TransactionElement.Key]?.transactionDispatcher
                ?: (if (inTransaction) h_2.b(db) else h_2.a(db))

            // Unlike execute, cancelling this coroutine also passes the signal to b_2.a before
            // cancelling the launched job.
            return suspendCancellableCoroutine { continuation ->
                // Run the callable on the dispatcher and resume with its result or failure
                val job = GlobalScope.launch(transactionDispatcher) {
                    try {
                        continuation.resume(callable.call())
                    } catch (e: Throwable) {
                        continuation.resumeWithException(e)
                    }
                }
                continuation.invokeOnCancellation {
                    b_2.a(signal)
                    job.cancel()
                }
            }
        }

        @JvmStatic
        suspend fun <R> execute(
            db: RoomDatabase,
            inTransaction: Boolean,
            callable: Callable<R>
        ): R {
            // Both database checks pass: call directly on the current thread
            if (db.y() && db.s()) return callable.call()

            // Dispatcher of an enclosing TransactionElement, else one picked from the database
            val transactionDispatcher = coroutineContext[TransactionElement.Key]?.transactionDispatcher
                ?: (if (inTransaction) h_2.b(db) else h_2.a(db))

            // withContext drops the result if the caller is cancelled, but a blocking
            // callable.call() runs to completion.
            return withContext(transactionDispatcher) {
                callable.call()
            }
        }
    }
}
