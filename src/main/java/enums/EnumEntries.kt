package enums

/** The constants of one enum class, in declaration order, as an immutable list. */
interface EnumEntries<E : Enum<E>> : List<E>
