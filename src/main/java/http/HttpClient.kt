package http

/**
 * Sends one request and answers with the server's response; transport errors come back as a
 * response with code -1 and the exception attached.
 */
interface HttpClient {
    suspend fun perform(request: HttpRequest): HttpResponse
}
