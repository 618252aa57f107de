/*
 * Compares map entries in ascending order of a Long that the selector reads from each entry's
 * value.
 */
package com.jalsavo.app.player

class KeyedLongComparator<K, V>(private val selector: (V) -> Long) : Comparator<Map.Entry<K, V>> {
    /**
     * Null entries are not accepted: the !! throws NullPointerException.
     */
    override fun compare(a: Map.Entry<K, V>?, b: Map.Entry<K, V>?): Int =
        compareValues(selector(a!!.value), selector(b!!.value))
}
