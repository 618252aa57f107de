/*
 * Serialized form of the entry list: it stores only the enum class, taken from the array's
 * component type, and rebuilds the list from that class's constants when read.
 */
package enums

import java.io.Serializable

class EnumEntriesSerialized<E : Enum<E>>(entries: Array<out E>) : Serializable {
    @Suppress("UNCHECKED_CAST")
    private val enumClass: Class<E> = entries.javaClass.componentType!! as Class<E>

    private fun readResolve(): Any = enumEntries(enumClass.enumConstants)

    private companion object {
        private const val serialVersionUID: Long = 0L
    }
}
