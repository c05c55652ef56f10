package results

import java.io.Serializable

/**
 * Outcome of an API operation: the parsed value, or the error the server or a behavior gave.
 */
sealed class AuthResult<out T> {
    data class AuthSuccess<T>(val value: T) : AuthResult<T>()
    data class AuthFailure(val error: Serializable) : AuthResult<Nothing>()
}
