package io.bytes

import okio.Buffer
import okio.Timeout
import java.io.Closeable
import java.io.IOException

/**
 * read may deliver fewer bytes than byteCount; the return value gives the actual count.
 */
interface Source : Closeable {
    /**
     * Removes up to `byteCount` bytes from this and appends them to `sink`. Returns the number of bytes
     * read.
     */
    @Throws(IOException::class)
    fun read(sink: Buffer, byteCount: Long): Long

    fun timeout(): Timeout

    /**
     * Closes this source and releases the resources held by this source.
     */
    @Throws(IOException::class)
    override fun close()
}
