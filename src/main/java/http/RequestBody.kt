/*
 * Sealed variants describe a body as form fields, a JSON value, a file, multipart parts or plain
 * text, and leave the okhttp conversion to toRequestBody.
 */
package http

import java.io.File
import java.io.InputStream

/**
 * The body of an HttpRequest, turned into an okhttp body by app.network.okhttp.toRequestBody.
 */
sealed class RequestBody {
    data class FormBody(val fields: Map<String, Any>) : RequestBody()
    data class JsonBody(val value: Any) : RequestBody()
    data class FileBody(val file: File, val contentType: String? = null) : RequestBody()
    data class MultipartBody(val parts: List<Part>) : RequestBody()
    data class TextBody(val text: String, val mediaType: MediaTypeSpec = MediaTypeSpec.defaultSpec) : RequestBody()
}

/**
 * A multipart part is a file, a stream with its byte length, or a name and text value.
 */
sealed interface Part

data class FilePart(val name: String, val file: File, val mediaType: MediaTypeSpec) : Part

data class BytesPart(val name: String, val stream: InputStream, val length: Long, val mediaType: MediaTypeSpec) : Part

data class TextPart(val name: String, val value: String) : Part

data class MediaTypeSpec(val value: String) {
    companion object {
        /**
         * A text body without an explicit media type is sent as UTF-8 JSON.
         */
        val defaultSpec = MediaTypeSpec("application/json; charset=utf-8")
    }
}
