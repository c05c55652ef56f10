package app.auth.requests

import app.auth2.SsoToken
import com.google.gson.Gson
import http.Header
import http.HttpMethod
import http.HttpRequest
import http.HttpResponse
import http.RequestBody
import operations.Operation
import results.AuthResult

/**
 * Asks the SSO service to send a verification code to one of the shopper's contacts; the partial
 * token of the sign-in authorizes it.
 */
class SsoTokenRequest(private val partialSsoToken: String, private val contactId: String) : Operation<SsoToken> {
    override fun createRequest(serializer: Gson) = HttpRequest(
        method = HttpMethod.POST,
        path = "v1/api/verification",
        headers = listOf(Header("Authorization", "sso-jwt $partialSsoToken")),
        body = RequestBody.JsonBody(mapOf("contact" to contactId)),
    )

    override fun parseResponse(response: HttpResponse, serializer: Gson): AuthResult<SsoToken> =
        ssoTokenResult(response, serializer)
}
