/*
 * Adapts the app's own http request bodies to OkHttp request bodies. toRequestBody picks a
 * conversion for each body kind: form fields, Gson-serialized JSON, a file, multipart parts or
 * plain text. Stream-backed multipart parts go through asRequestBody, which copies an InputStream
 * into the sink when OkHttp writes the body.
 */
package app.network.okhttp

import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import http.BytesPart
import http.FilePart
import http.MediaTypeSpec
import http.RequestBody
import http.TextPart
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.source
import java.io.InputStream

fun InputStream.asRequestBody(contentLength: Long, contentType: MediaType?): okhttp3.RequestBody {
    return object : okhttp3.RequestBody() {
        override fun writeTo(sink: BufferedSink) {
            // Copies the whole stream into the sink and then closes the stream.
            this@asRequestBody.source().use { sink.writeAll(it) }
        }

        override fun contentType(): MediaType? = contentType
        override fun contentLength(): Long = contentLength
    }
}

fun RequestBody?.toRequestBody(): okhttp3.RequestBody {
    // A null body, or any kind not matched below, becomes an empty body with the default media
    // type.
    return when(this) {
        is RequestBody.FormBody -> {
            val form = FormBody.Builder()
            for (entry in fields) {
                // Each field value is sent as its toString() text.
                form.add(entry.key, entry.value.toString())
            }
            form.build()
        }
        is RequestBody.JsonBody -> {
            // JSON always goes out with the default media type, whatever the type of the
            // serialized value.
            val body = GsonInstrumentation.toJson(Gson(), value)
            return body.toRequestBody(MediaTypeSpec.defaultSpec.value.toMediaType())
        }
        is RequestBody.FileBody -> {
            // With no contentType, the file body carries no media type.
            file.asRequestBody(contentType?.let {
                it.toMediaType()
            })
        }
        is RequestBody.MultipartBody -> {
            MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .apply {
                    // A byte part reuses its name as its filename, and text parts are plain form
                    // fields with no filename.
                    for (part in parts) {
                        when (part) {
                            is FilePart -> addFormDataPart(part.name, part.file.name, part.file.asRequestBody(part.mediaType.value.toMediaType()))
                            is BytesPart -> addFormDataPart(
                                name = part.name,
                                filename = part.name,
                                body = part.stream.asRequestBody(part.length, part.mediaType.value.toMediaType())
                            )
                            is TextPart -> {
                                addFormDataPart(part.name, part.value)
                            }
                        }
                    }
                }.build()
        }
        is RequestBody.TextBody -> {
            text.toRequestBody(mediaType.value.toMediaType())
        }
        else -> {
            "".toRequestBody(MediaTypeSpec.defaultSpec.value.toMediaType())
        }
    }
}
