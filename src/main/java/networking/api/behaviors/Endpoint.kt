/*
 * Rewrites every outgoing request's scheme, host and port to fixed values; a null port is copied
 * as null too, replacing whatever port the request had.
 */
package networking.api.behaviors

import networking.api.ApiClient
import http.HttpRequest
import operations.Operation
import results.AuthResult

/**
 * Sets the endpoint (scheme, host and port) for all requests
 */
class Endpoint(
    private val scheme: String,
    private val host: String,
    private val port: Int? = null
) : Behavior() {

    override suspend fun <T : Operation<*>> operationWillBegin(
        operation: T,
        apiClient: ApiClient,
        request: HttpRequest
    ): AuthResult<HttpRequest> {
        return AuthResult.AuthSuccess(value = request.copy(scheme = scheme, host = host, port = port))
    }
}
