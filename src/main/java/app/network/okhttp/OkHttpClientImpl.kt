package app.network.okhttp

import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import http.Header
import http.HttpClient
import http.HttpRequest
import http.HttpResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

class OkHttpClientImpl(
    private val okHttpClient: OkHttpClient,
    private val coroutineContext: CoroutineContext = Dispatchers.IO,
) :
    HttpClient {

    /**
     * Building the request happens outside the try, so its errors propagate to the caller.
     */
    override suspend fun perform(request: HttpRequest): HttpResponse {
        val okRequest = request.createOkHttpRequest()
        // Any Exception during the call other than cancellation, including a missing body, becomes a response with code -1
        // and the exception attached.
        return try {
            withContext(coroutineContext) {

                // execute blocks, so it runs on coroutineContext instead of the caller's context.
                val response: Response = OkHttp3Instrumentation.newCall(okHttpClient, okRequest).execute()
                HttpResponse(
                    code = response.code,
                    headers = response.headers.map { Header(it.first, it.second) },
                    content = response.body?.string()
                        ?: throw Exception("Missing Response Body")
                )
            }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // A null exception message is written as the text null.
            HttpResponse(
                code = -1,
                headers = emptyList(),
                // the message is quoted so that quotes or line breaks in it keep the JSON valid
                content = "{\"message\": ${JSONObject.quote(ex.message.toString())}}",
                exception = ex
            )
        }
    }

}
