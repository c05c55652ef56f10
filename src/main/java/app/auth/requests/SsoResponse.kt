package app.auth.requests

import app.auth2.AuthError
import app.auth2.AuthStatus
import app.auth2.InfoToken
import app.auth2.SsoToken
import app.auth2.isError
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import http.HttpResponse
import results.AuthResult
import java.net.URLDecoder

/**
 * Reads an SSO service answer ({code, message, type, data, infotoken}): a non-2xx status or a
 * negative code is an AuthError, otherwise data is the token and infotoken its URL-encoded info.
 */
internal fun ssoTokenResult(response: HttpResponse, serializer: Gson): AuthResult<SsoToken> {
    val body = try {
        serializer.fromJson(response.content, JsonObject::class.java) ?: JsonObject()
    } catch (e: JsonParseException) {
        return AuthResult.AuthFailure(AuthError(status = response.code, message = response.content))
    }
    val status = serializer.fromJson(body.get("code"), AuthStatus::class.java) ?: AuthStatus.INVALID
    if (response.code !in 200..299 || status.isError()) {
        return AuthResult.AuthFailure(serializer.fromJson(body, AuthError::class.java).copy(status = response.code))
    }
    val info = body.get("infotoken")?.asString?.let {
        serializer.fromJson(URLDecoder.decode(it, "UTF-8"), InfoToken::class.java)
    } ?: InfoToken()
    return AuthResult.AuthSuccess(SsoToken(body.get("data")?.asString ?: "", info, status))
}
