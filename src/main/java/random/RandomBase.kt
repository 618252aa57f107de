/*
 * Defines a random source whose bounded-range nextInt is built on the abstract nextBits and
 * nextInt primitives. Subclasses supply those primitives and nextFloat. The companion Default
 * forwards each of its overridden calls to a platform instance obtained from ThrowableHelper, and
 * it serializes as a marker object that resolves back to Default.
 */
package random

import java.io.Serializable
import throwables.ThrowableHelper

abstract class RandomBase() {

    /** Generates uniformly distributed random bits in the [0, 2^bitCount) range. */
    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextInt(): Int

    abstract fun nextInt(until: Int): Int

    open fun nextInt(from: Int, until: Int): Int {
        checkRangeBounds(from, until)

        // until - from may overflow. A positive result, or Int.MIN_VALUE, goes to the sampling
        // paths; any other result goes to the retry loop below.
        val n = until - from

        if (n > 0 || n == Int.MIN_VALUE) {
            // A power-of-two range can be filled straight from random bits
            val v = if ((n and -n) == n) {
                nextBits(log2(n))
            } else {
                var r: Int
                // next is a non-negative 31-bit value. The loop rejects it when next - r + (n - 1)
                // overflows, which happens only when next falls in the last, incomplete block of n
                // values, so every remainder is equally likely.
                do {
                    val next = nextInt() ushr 1
                    r = next % n
                } while (next - r + (n - 1) < 0)
                r
            }
            return from + v
        }
        else {
            var v: Int
            // For a span wider than Int's positive range, such as from = -2000000000 and until =
            // 2000000000, full 32-bit values are drawn until one lands inside the range.
            do {
                v = nextInt()
            } while (v !in from until until)
            return v
        }
    }

    abstract fun nextFloat(): Float

    companion object Default : RandomBase(), Serializable {
        private val platformRandom: RandomBase = object : ThrowableHelper() {}.createStrategy()

        override fun nextBits(bitCount: Int): Int =
                platformRandom.nextBits(bitCount)

        override fun nextInt(): Int =
                platformRandom.nextInt()

        override fun nextInt(until: Int): Int =
                platformRandom.nextInt(until)

        override fun nextInt(from: Int, until: Int): Int =
                platformRandom.nextInt(from, until)

        override fun nextFloat(): Float =
                platformRandom.nextFloat()

        private fun writeReplace(): Any {
            // Serialize a stand-in object instead of this Default object; it resolves back to Default.
            return Serialized
        }

        private object Serialized : Serializable {
            private const val serialVersionUID = 0L

            private fun readResolve(): Any {
                return Default
            }
        }
    }
}
