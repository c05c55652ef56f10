package operations

import com.google.gson.Gson
import http.HttpRequest
import http.HttpResponse
import results.AuthResult

/**
 * One call of the API: the request it sends (behaviors then set its endpoint) and how its
 * response becomes a result.
 */
interface Operation<T> {
    fun createRequest(serializer: Gson): HttpRequest
    fun parseResponse(response: HttpResponse, serializer: Gson): AuthResult<T>
}
