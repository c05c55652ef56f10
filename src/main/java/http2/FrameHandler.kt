package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource
import java.io.IOException

interface FrameHandler {
    /**
     * Called with the response headers received on `streamId`.
     */
    fun onResponseHeaders(
        streamId: Int,
        responseHeaders: List<Header>,
        last: Boolean,
    ): Boolean

    /**
     * Called with the request headers received on `streamId`.
     */
    fun onRequestHeaders(
        streamId: Int,
        requestHeaders: List<Header>,
    ): Boolean

    /**
     * Called when `streamId` is reset with `errorCode`.
     */
    fun onRstStream(
        streamId: Int,
        errorCode: ErrorCode,
    )

    /**
     * Called when `byteCount` bytes of data are received on `streamId`. The receiver is responsible for
     * consuming or skipping them from `source`.
     */
    @Throws(IOException::class)
    fun onData(
        streamId: Int,
        source: BufferedSource,
        byteCount: Int,
        last: Boolean,
    ): Boolean

    companion object {
        /** Handler that accepts all headers and skips all data. */
        @JvmField
        val NONE: FrameHandler =
            object : FrameHandler {
                override fun onResponseHeaders(
                    streamId: Int,
                    responseHeaders: List<Header>,
                    last: Boolean,
                ): Boolean = true

                override fun onRequestHeaders(
                    streamId: Int,
                    requestHeaders: List<Header>,
                ) = true

                override fun onRstStream(
                    streamId: Int,
                    errorCode: ErrorCode,
                ) {
                    Unit
                }

                override fun onData(
                    streamId: Int,
                    source: BufferedSource,
                    byteCount: Int,
                    last: Boolean,
                ): Boolean {
                    source.skip(byteCount.toLong())
                    return true
                }
            }
    }
}
