/*
 * Sorts map entries by String key; a null or non-String key makes the cast throw.
 */
package com.jalsavo.app.ui.fragment

class KeyComparator : Comparator<MutableMap.MutableEntry<*, *>> {
    override fun compare(left: MutableMap.MutableEntry<*,*>, right: MutableMap.MutableEntry<*,*>): Int {
        return compareValues((left.key as String), (right.key as String))
    }
}
