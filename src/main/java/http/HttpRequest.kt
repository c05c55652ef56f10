package http

/**
 * One request of the API client. requestHeaders are sent as query parameters of the URL, headers
 * as HTTP headers; path is relative (segments joined by '/').
 */
data class HttpRequest(
    val method: HttpMethod = HttpMethod.GET,
    val scheme: String = "https",
    val host: String = "",
    val port: Int? = null,
    val path: String = "",
    val requestHeaders: List<Header> = emptyList(),
    val headers: List<Header> = emptyList(),
    val body: RequestBody? = null,
    val forceNetwork: Boolean = false,
)
