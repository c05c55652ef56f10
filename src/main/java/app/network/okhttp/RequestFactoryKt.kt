/*
 * Turns an HttpRequest into an OkHttp Request. It builds the URL from the scheme, host, path and
 * optional port, copies the headers, maps the method to the matching builder call with the body
 * from toRequestBody, and builds through the instrumentation wrapper.
 */
package app.network.okhttp

import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import http.HttpMethod
import http.HttpRequest
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.Request

fun HttpRequest.createOkHttpRequest(): Request {
    val urlBuilder = HttpUrl.Builder()
    val requestBuilder = Request.Builder()
    urlBuilder.scheme(scheme)
    urlBuilder.host(host)
    urlBuilder.addPathSegments(path)
    port?.apply {
        urlBuilder.port(this)
    }

    requestHeaders.forEach {
        urlBuilder.addQueryParameter(it.name, it.value)
    }
    requestBuilder.url(urlBuilder.build())
    headers.forEach {
        requestBuilder.addHeader(it.name, it.value)
    }

    val requestBody = body.toRequestBody()
    // An unmatched method leaves the builder at its default, which in OkHttp is GET.
    when (method) {
        HttpMethod.GET -> requestBuilder.get()
        HttpMethod.POST -> requestBuilder.post(requestBody)
        HttpMethod.DELETE -> requestBuilder.delete(requestBody)
        HttpMethod.PUT -> requestBuilder.put(requestBody)
        HttpMethod.PATCH -> requestBuilder.patch(requestBody)
        else -> {
        }
    }

    if (forceNetwork) requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)

    return OkHttp3Instrumentation.build(requestBuilder)
}
