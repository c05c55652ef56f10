/*
 * The methods an HttpRequest of the coroutine client can use.
 */
package http

enum class HttpMethod { GET, POST, DELETE, PUT, PATCH }
