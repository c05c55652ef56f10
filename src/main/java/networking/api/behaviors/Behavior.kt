package networking.api.behaviors

import networking.api.ApiClient
import http.HttpRequest
import http.HttpResponse
import operations.Operation
import results.AuthResult

/**
 * Every hook passes data through unchanged or does nothing, so a subclass overrides only the hooks
 * it needs.
 */
abstract class Behavior {
    /**
     * Called before the operation executes.
     *
     * It is allowed to modify a request at this point.
     *
     * @param operation Operation being started.
     * @param apiClient Client backing the operation.
     * @param request Request that is about to be sent to the server.
     * @return Modified request to be sent to the server, if successful.
     */
    open suspend fun <T : Operation<*>> operationWillBegin(operation: T, apiClient: ApiClient, request: HttpRequest): AuthResult<HttpRequest> {
        // The request is left exactly as given.
        return AuthResult.AuthSuccess(value = request)
    }

    /**
     * Called after a response comes back from the server.
     *
     * @param operation Operation being started.
     * @param apiClient Client performing the operation.
     * @param request Request that was sent to the server.
     * @param response Response that was received from the server.
     */
    open suspend fun <T : Operation<*>> operationReceived(
        operation: T,
        apiClient: ApiClient,
        request: HttpRequest,
        response: HttpResponse
    ): OperationResult<HttpResponse> {
        // The response is accepted as is; returning Failure or Retry instead stops later behaviors
        // inside a CompositeBehavior.
        return OperationResult.Success(response)
    }

    /**
     * Called after the operation has completed and its result has been formed.
     *
     * @param operation Operation being started.
     * @param apiClient Client performing the operation.
     * @param request Request that was sent.
     * @param response Response received from the server.
     * @param result Result of the operation.
     */
    open fun <T : Operation<*>, R> operationCompleted(
        operation: T,
        apiClient: ApiClient,
        request: HttpRequest,
        response: HttpResponse,
        result: AuthResult<R>
    ) {
    }

    /**
     * Hook called when the operation is started.
     *
     * @param operation Operation being started.
     * @param apiClient Client performing the operation.
     * @param request Request to be sent.
     */
    open fun <T : Operation<*>> operationStarted(operation: T, apiClient: ApiClient, request: HttpRequest) {
    }
}
