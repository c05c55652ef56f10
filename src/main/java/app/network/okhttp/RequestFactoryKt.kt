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
    urlBuilder.x(url)
    urlBuilder.n(host)
    urlBuilder.d(path)
    timeout?.apply {
        urlBuilder.t(this.toInt())
    }

    // requestHeaders go to the URL builder, while headers below go to the request builder.
    requestHeaders.forEach {
        urlBuilder.a(it.name, it.value)
    }
    requestBuilder.url(urlBuilder.build())
    headers.forEach {
        requestBuilder.a(it.name, it.value)
    }

    // The body is converted for every method, GET included, where it is then left unused.
    val requestBody = body.toRequestBody()
    // Methods not listed here get no method call on the builder.
    when (method) {
        HttpMethod.GET -> requestBuilder.g()
        HttpMethod.POST -> requestBuilder.n(requestBody)
        HttpMethod.DELETE -> requestBuilder.e(requestBody)
        HttpMethod.PUT -> requestBuilder.o(requestBody)
        HttpMethod.PATCH -> requestBuilder.m(requestBody)
        else -> {
        }
    }

    if (forceNetwork) requestBuilder.cacheControl(CacheControl.o)

    return OkHttp3Instrumentation.build(requestBuilder)
}
