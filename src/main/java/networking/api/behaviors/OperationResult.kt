package networking.api.behaviors

import java.io.Serializable

/**
 * Callback object when running behaviors.
 */
sealed class OperationResult<out T> {
    /**
     * Instruct the client to fail with a given error.
     *
     * @param error Error that occurred during client execution.
     */
    data class Failure(val error: Serializable) : OperationResult<Nothing>()

    /**
     * Instruct the client to retry this request after a delay has elapsed.
     */
    data class Retry(val delay: Long) : OperationResult<Nothing>()

    /**
     * Tell the client to continue execution
     */
    data class Success<T>(val value: T) : OperationResult<T>()
}
