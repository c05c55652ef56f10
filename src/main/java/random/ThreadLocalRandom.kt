/*
 * Gives each thread its own java.util.Random, created on that thread's first g() call.
 */
package random

import random.a_2
import java.util.Random

class ThreadLocalRandom : a_2() {
    private val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override fun g(): Random {
        return implStorage.get()
    }
}
