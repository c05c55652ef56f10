/*
 * Presents several byte-array slices as one ByteString without joining them. The directory maps
 * each logical position to a segment and to an index within that segment's array. Reads,
 * comparisons, hashing and digests walk the slices in order. Hex, base64, lowercase and toString
 * first copy everything into a flat ByteString. writeTo shares the arrays with a Buffer instead of
 * copying them, so later changes to those arrays would show through in that buffer.
 */
package io.bytes

import segmentation.SegmentUtil
import java.security.MessageDigest

/**
 * An immutable byte string composed of segmented byte arrays.
 * <p>
 * [segments] Segments (byte array per segment). All of these segments are
 * flat byte arrays.
 * [directory] Cumulative end offsets of the segments, followed by the start
 * position of each segment within its byte array.
 */
internal class SegmentedByteString(
    @Transient val segments: Array<ByteArray>,
    @Transient val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {

    override fun toAsciiLowercase(): ByteString = toByteString().toAsciiLowercase()

    /**
     * Copies each segment's slice into one array; a slice's length is its cumulative end minus the
     * bytes already copied. With directory [3, 7, 2, 0], the first copy fills result[0..3) from
     * index 2 of the first array, and the second fills result[3..7) from index 0.
     */
    override fun toByteArray(): ByteArray {
        val result = ByteArray(size)

        var resultPos = 0
        val segmentCount = segments.size
        segments.indices.forEach { s ->
            val pos = directory[segmentCount + s]
            val nextSegmentOffset = directory[s]
            val arr = segments[s]
            val segSize = nextSegmentOffset - resultPos
            arr.copyInto(result, resultPos, pos, pos + segSize)
            resultPos += segSize
        }
        return result
    }

    /**
     * Example with directory [3, 7, 2, 0]: pos 5 falls in segment 1, which starts at logical 3 and
     * array index 0, so the byte is segments[1][5 - 3 + 0] = segments[1][2].
     */
    override fun getByte(pos: Int): Byte {
        AbstractDownloadItem.checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1)
        val segment = SegmentUtil.segmentIndex(this, pos)
        // Segment 0 starts at logical 0; every other segment starts where the previous one ends.
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    /**
     * The last cumulative end offset is the total byte count.
     */
    override val size: Int
        get() = directory[segments.size - 1]

    /**
     * Compares piece by piece, passing each segment's slice to the other string's array
     * comparison. stepSize is clipped to both the segment end and the range end, so 5 bytes from
     * offset 1 over segments of 3 and 4 bytes are compared as 2, then 3.
     */
    override fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean {
        if (offset < 0 || offset > size - byteCount) {
            return false
        }

        // Go segment-by-segment through the range to test if the corresponding other bytes equal.
        var offset = offset
        var otherOffset = otherOffset
        val limit = offset + byteCount
        var s = SegmentUtil.segmentIndex(this, offset)
        while (offset < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]

            // Compute how many bytes to compare in this segment.
            val stepSize = minOf(limit, segmentOffset + segmentSize) - offset

            if (!other.rangeEquals(otherOffset, segments[s], segmentPos + (offset - segmentOffset), stepSize)) {
                return false
            }

            otherOffset += stepSize
            offset += stepSize
            s++
        }

        return true
    }

    /**
     * Uses the same walk as the ByteString overload, but also rejects offsets that fall outside
     * the plain array.
     */
    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        if (offset < 0 || offset > size - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }

        // Go segment-by-segment through the range to test if the corresponding other bytes equal.
        var offset = offset
        var otherOffset = otherOffset
        val limit = offset + byteCount
        var s = SegmentUtil.segmentIndex(this, offset)
        while (offset < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]

            // Compute how many bytes to compare in this segment.
            val stepSize = minOf(limit, segmentOffset + segmentSize) - offset

            if (!AbstractDownloadItem.arrayRangeEquals(segments[s], segmentPos + (offset - segmentOffset), other, otherOffset, stepSize)) {
                return false
            }

            otherOffset += stepSize
            offset += stepSize
            s++
        }

        return true
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        return when {
            // Sizes are compared first, so the range check can cover the whole length from offset
            // 0.
            other is ByteString && other.size == size && rangeEquals(0, other, 0, size) -> true
            else -> false
        }
    }

    /**
     * Hashes bytes in logical order as h = 31 * h + byte, starting from 1. The result is cached,
     * and 0 means not yet computed, so a hash of exactly 0 is recomputed on every call.
     */
    override fun hashCode(): Int {
        var result = cachedHashCode
        if (result != 0) return result

        var result2 = 1
        var pos = 0
        val segmentCount = segments.size
        segments.indices.forEach { s ->
            val segmentOffset = directory[segmentCount + s]
            val nextSegmentOffset = directory[s]
            val segment = segments[s]
            val segmentSize = nextSegmentOffset - pos
            var i = segmentOffset
            val limit = segmentOffset + segmentSize
            while (i < limit) {
                result2 = 31 * result2 + segment[i]
                i++
            }
            pos += segmentSize
        }

        cachedHashCode = result2
        return result2
    }

    override fun base64(): String = toByteString().base64()
    /**
     * Feeds each slice to the digest in order, so the result matches the digest of the joined
     * bytes without building that array.
     */
    override fun digest(algorithm: String): ByteString {
        val messageDigest = MessageDigest.getInstance(algorithm)
        var pos = 0
        val segmentCount = segments.size
        segments.indices.forEach { s ->
            val segmentOffset = directory[segmentCount + s]
            val nextSegmentOffset = directory[s]
            val segment = segments[s]
            messageDigest.update(segment, segmentOffset, nextSegmentOffset - pos)
            pos = nextSegmentOffset
        }
        return ByteString(messageDigest.digest())
    }

    override fun hex(): String = toByteString().hex()

    /**
     * Returns a new copy on each call.
     */
    override fun internalArray(): ByteArray = toByteArray()

    override fun toString(): String = toByteString().toString()

    private fun toByteString(): ByteString = ByteString(toByteArray())

    /**
     * Appends the range without copying: each new Segment points into this string's arrays, with
     * shared = true and owner = false.
     */
    override fun writeTo(buffer: Buffer2, offset: Int, byteCount: Int) {
        var offset = offset
        // Go segment-by-segment through the range, appending each piece to the buffer.
        val limit = offset + byteCount
        var s = SegmentUtil.segmentIndex(this, offset)
        while (offset < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]

            // Compute how many bytes to write in this segment.
            val stepSize = minOf(limit, segmentOffset + segmentSize) - offset

            // Share the bytes with the buffer instead of copying them.
            val segment = Segment(
                data = segments[s],
                pos = segmentPos + (offset - segmentOffset),
                limit = segmentPos + (offset - segmentOffset) + stepSize,
                shared = true,
                owner = false
            )
            // An empty buffer gets a one-element circular list pointing to itself; otherwise the
            // segment is pushed after the current tail, head.prev.
            if (buffer.head == null) {
                segment.prev = segment
                segment.next = segment.prev
                buffer.head = segment.next
            } else {
                buffer.head!!.prev!!.push(segment)
            }

            offset += stepSize
            s++
        }

        // The size is raised once, by the whole byteCount, after all pieces are linked.
        buffer.setSize(buffer.size() + byteCount)
    }
}
