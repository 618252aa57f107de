package random

import java.util.Random

/** Random implementation backed by a per-thread [java.util.Random]. */
public class ThreadLocalRandomImpl : AbstractPlatformRandom() {
    /**
     * Each thread lazily gets its own Random, so no instance is shared between threads.
     */
    private val randomThreadLocal = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override val impl: Random
        get() = randomThreadLocal.get()
}
