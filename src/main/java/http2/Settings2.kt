package http2

/**
 * Up to ten setting values indexed by id, each with a flag telling whether it has been set.
 */
class Settings2 {
    private var presentFlags = 0
    private val values = IntArray(10)

    /**
     * Returns the value stored for `id`, or 0 if it was never set.
     */
    fun getValue(id: Int): Int = values[id]

    /** Stores `value` under `id`, replacing any previous value; ids outside 0..9 are ignored.  */
    fun set(
        id: Int,
        value: Int,
    ): Settings2 {
        if (id in 0..<values.size) {
            presentFlags = presentFlags or (1 shl id)
            values[id] = value
        }
        return this
    }

    fun size(): Int = Integer.bitCount(presentFlags)

    fun headerTableSize(): Int =
        if (2 and presentFlags != 0) {
            values[SETTINGS_HEADER_TABLE_SIZE]
        } else {
            -1
        }

    fun initialWindowSize(): Int =
        if (128 and presentFlags != 0) {
            values[7]
        } else {
            65535
        }

    fun maxConcurrentStreams(): Int =
        if (16 and presentFlags != 0) {
            values[SETTINGS_MAX_CONCURRENT_STREAMS]
        } else {
            Int.Companion.MAX_VALUE
        }

    fun maxFrameSize(defaultValue: Int): Int =
        if (32 and presentFlags != 0) {
            values[5]
        } else {
            defaultValue
        }

    fun isSet(id: Int): Boolean = presentFlags and (1 shl id) != 0

    fun merge(other: Settings2) {
        for (i in 0..<10) {
            if (!other.isSet(i)) continue
            set(i, other.getValue(i))
        }
    }

    companion object {
        /** Index of the header table size value.  */
        const val SETTINGS_HEADER_TABLE_SIZE: Int = 1

        /** Index of the maximum concurrent streams value.  */
        const val SETTINGS_MAX_CONCURRENT_STREAMS: Int = 4
    }
}
