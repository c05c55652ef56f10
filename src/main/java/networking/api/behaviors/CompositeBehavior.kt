package networking.api.behaviors

import networking.api.ApiClient
import http.HttpRequest
import http.HttpResponse
import operations.Operation
import results.AuthResult

/**
 * Algebra/composite of multiple behaviors.
 *
 * Every hook executes each behavior one after another.
 * In case of hooks that change data, behaviors will be called after one another.
 *
 * Any failure in any of the hook will abort execution and return that failure.
 * For data-related hooks, any failure will abort execution of a behavior.
 */
class CompositeBehavior(
    private val behaviors: List<Behavior>
) : Behavior() {

    override suspend fun <T : Operation<*>> operationWillBegin(
        operation: T,
        apiClient: ApiClient,
        request: HttpRequest
    ): AuthResult<HttpRequest> {
        // Behaviors run in list order, each receiving the request the previous one produced. The
        // first AuthFailure skips the rest and is returned. An empty list returns the original
        // request.
        return behaviors.fold<Behavior, AuthResult<HttpRequest>>(AuthResult.AuthSuccess(request)) { acc, behavior ->
            when (acc) {
                is AuthResult.AuthSuccess -> behavior.operationWillBegin(operation, apiClient, acc.value)
                is AuthResult.AuthFailure -> acc
            }
        }
    }

    override suspend fun <T : Operation<*>> operationReceived(
        operation: T,
        apiClient: ApiClient,
        request: HttpRequest,
        response: HttpResponse
    ): OperationResult<HttpResponse> {
        // Responses chain the same way; a Failure or Retry is returned unchanged and later
        // behaviors are not called.
        return behaviors.fold<Behavior, OperationResult<HttpResponse>>(OperationResult.Success(response)) { acc, behavior ->
            when (acc) {
                is OperationResult.Success -> behavior.operationReceived(operation, apiClient, request, acc.value)
                is OperationResult.Failure -> acc
                is OperationResult.Retry -> acc
            }
        }
    }

    override fun <T : Operation<*>> operationStarted(operation: T, apiClient: ApiClient, request: HttpRequest) {
        // Notification hooks call every behavior, whatever earlier ones did.
        behaviors.forEach { it.operationStarted(operation, apiClient, request) }
    }

    override fun <T : Operation<*>, R> operationCompleted(
        operation: T,
        apiClient: ApiClient,
        request: HttpRequest,
        response: HttpResponse,
        result: AuthResult<R>
    ) {
        behaviors.forEach { it.operationCompleted(operation, apiClient, request, response, result) }
    }
}
