package random

import java.util.Random

/** A [RandomBase] whose numbers come from the [java.util.Random] that [impl] gives. */
abstract class AbstractPlatformRandom : RandomBase() {
    abstract val impl: Random

    override fun nextBits(bitCount: Int): Int =
        (impl.nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)

    override fun nextInt(): Int = impl.nextInt()

    override fun nextInt(until: Int): Int = impl.nextInt(until)

    override fun nextFloat(): Float = impl.nextFloat()
}
