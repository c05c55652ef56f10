/*
 * Sends one operation. The behaviors may first replace or reject its request. The request is then
 * performed, and the behaviors' verdict on each response decides whether to wait and resend the
 * same request, to fail, or to parse the response and report the result back to the behaviors.
 */
package networking.api

import app.log.LogLevel
import app.log.LoggerRegistry
import app.log.NetworkLogMessage
import com.google.gson.Gson
import http.HttpClient
import kotlinx.coroutines.delay
import networking.api.behaviors.Behavior
import networking.api.behaviors.CompositeBehavior
import networking.api.behaviors.OperationResult
import operations.Operation
import results.AuthResult

/**
 * Runs operations through the behaviors (in list order) and the HTTP client.
 */
class ApiClient(
    private val httpClient: HttpClient,
    behaviors: List<Behavior>,
    private val serializer: Gson,
    private val logger: LoggerRegistry,
) {
    /**
     * Every hook below calls this one composite, which runs the behaviors in list order.
     */
    private val behavior = CompositeBehavior(behaviors)

    suspend fun <T> request(operation: Operation<T>): AuthResult<T> {
        val request = when (val began = behavior.operationWillBegin(operation, this, operation.createRequest(serializer))) {
            is AuthResult.AuthSuccess -> began.value
            is AuthResult.AuthFailure -> return began
        }
        behavior.operationStarted(operation, this, request)
        // Each Retry waits received.delay and then resends the same request. The loop ends only on
        // Failure or Success.
        while (true) {
            val response = httpClient.perform(request)
            // Every attempt is logged at debug level, for example GET host/path -> 200.
            logger.log(NetworkLogMessage(LogLevel.DEBUG, "${request.method} ${request.host}/${request.path} -> ${response.code}"))
            when (val received = behavior.operationReceived(operation, this, request, response)) {
                is OperationResult.Retry -> delay(received.delay)
                is OperationResult.Failure -> return AuthResult.AuthFailure(received.error)
                is OperationResult.Success -> {
                    // Parsing happens before operationCompleted, so behaviors see the final
                    // result.
                    val result = operation.parseResponse(received.value, serializer)
                    behavior.operationCompleted(operation, this, request, received.value, result)
                    return result
                }
            }
        }
    }
}
