package random

import random.d_2
import java.io.Serializable

/**
 * [Random] — абстрактная основа для классов, которые представляют собой генераторы псевдослучайных значений.
 */
public abstract class Random {

    /**
     * Возвращает следующее равномерно распределённое случайное [Long] значение, которое находится между [from] (включительно) и [until] (исключительно).
     */
    public open fun nextLong(from: Long, until: Long): Long {
        d_2.b(from, until)

        // Overflows to zero or a negative value when the range is wider than Long.MAX_VALUE.
        val n = until - from

        return if (n > 0) {
            if (n and -n == n) {      // n is a power of 2
                val nLow = n.toInt()
                val nHigh = (n ushr 32).toInt()

                // A power of two below 2^32 has its single bit in the low half.
                if (nLow != 0) {
                    val lowBits = nextBits(d_2.c(nLow)).toLong() and 0xFFFFFFFFL
                    from + lowBits
                } else if (nHigh == 1) {
                    from + (nextInt().toLong() and 0xFFFFFFFFL)
                } else {
                    // For n of 2^33 or more, the high bits are joined with 32 random low bits.
                    val highBits = nextBits(d_2.c(nHigh)).toLong()
                    val lowBits = nextInt().toLong() and 0xFFFFFFFFL
                    from + (highBits shl 32) + lowBits
                }
            } else {
                var bits: Long
                var v: Long
                do {
                    // Shifting keeps a non-negative 63-bit value.
                    bits = e() ushr 1
                    v = bits % n
                } while (bits - v + (n - 1) < 0)
                from + v
            }
        } else {
            // For an overflowed range, draw full-range values until one lands in [from, until).
            while (true) {
                val rnd = e()
                if (rnd in from until until) return rnd
            }
        }
    }

    /**
     *  Возвращает случайное значение Int.
     */
    public abstract fun nextInt(): Int

    public abstract fun d(until: Int): Int

    /**
     * Возвращает [bitCount] младших бит псевдослучайных данных в виде [Int] числа.
     */
    public abstract fun nextBits(bitCount: Int): Int

    /**
     * Возвращает случайное значение [Long] из полного диапазона бит.
     */
    public abstract fun e(): Long

    /**
     * Default forwards every call, including nextLong, so the base algorithm above is bypassed.
     */
    public companion object Default : Random(), Serializable {
        private val defaultImplementation = je.b_2.a.b()
        override fun nextInt(): Int = defaultImplementation.nextInt()
        override fun d(until: Int): Int = defaultImplementation.d(until)
        override fun nextBits(bitCount: Int): Int = defaultImplementation.nextBits(bitCount)
        override fun e(): Long = defaultImplementation.e()
        override fun nextLong(from: Long, until: Long): Long = defaultImplementation.nextLong(from, until)
    }
}
