package enums

/**
 * 将给定的枚举数组包装为不可变的 [EnumEntries] 列表。
 */
public fun <T : Enum<T>> enumEntries(entries: Array<out T>): EnumEntries<T> = EnumEntriesList(entries)
