/*
 * Coroutine context element found through its companion Key; CoroutinesRoom uses its dispatcher
 * before picking one from the database.
 */
package room

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

class TransactionElement : CoroutineContext.Element {
    var transactionDispatcher: ContinuationInterceptor? = null
        private set

    companion object Key : CoroutineContext.Key<TransactionElement>

    override val key: CoroutineContext.Key<TransactionElement>
        get() = Key
}
