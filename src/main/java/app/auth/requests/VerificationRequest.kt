/*
 * Builds a POST whose JSON body holds the method type, the partial token, the typed code and the
 * app id. The reply is parsed by ssoTokenResult, as in SsoTokenRequest.
 */
package app.auth.requests

import app.auth2.AuthMethod
import app.auth2.SsoToken
import com.google.gson.Gson
import http.HttpMethod
import http.HttpRequest
import http.HttpResponse
import http.RequestBody
import operations.Operation
import results.AuthResult

/**
 * Sends the code the user typed for the partial token's challenge; the answer is the full token.
 */
class VerificationRequest(
    private val partialSsoToken: String,
    private val method: AuthMethod,
    private val code: String,
    private val appId: String,
) : Operation<SsoToken> {
    /**
     * No Authorization header is sent here, and the partial token travels in the body under data.
     */
    override fun createRequest(serializer: Gson) = HttpRequest(
        method = HttpMethod.POST,
        path = "v1/api/validate",
        body = RequestBody.JsonBody(mapOf("type" to method.value, "data" to partialSsoToken, "code" to code, "app" to appId)),
    )

    override fun parseResponse(response: HttpResponse, serializer: Gson): AuthResult<SsoToken> =
        ssoTokenResult(response, serializer)
}
