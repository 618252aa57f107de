package random

/** Fails when [from, until) holds no value. */
internal fun checkRangeBounds(from: Int, until: Int) =
    require(until > from) { "Random range is empty: [$from, $until)." }

/** The base-2 logarithm of a positive power of two (the index of its highest bit). */
internal fun log2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)
