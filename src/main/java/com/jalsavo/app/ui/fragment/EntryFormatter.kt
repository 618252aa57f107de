/*
 * Formats a map entry as key=value, printing a null key or value as "null".
 */
package com.jalsavo.app.ui.fragment

class EntryFormatter : Function1<Map.Entry<*, *>, CharSequence> {
    override fun invoke(entry: Map.Entry<*, *>): CharSequence {
        return entry.key.toString() + "=" + entry.value.toString()
    }
}
