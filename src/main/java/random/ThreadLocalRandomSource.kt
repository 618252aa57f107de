/*
 * Supplies random numbers from the calling thread's ThreadLocalRandom, fetched anew on every call.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : AbstractPlatformRandom() {

    override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override val impl: Random
        get() = ThreadLocalRandom.current()

}
