/*
 * Status code, headers in order, body text, and any exception.
 */
package http

data class HttpResponse(
    val code: Int,
    val headers: List<Header>,
    val content: String,
    val exception: Exception? = null,
)
