/*
 * Gives each search kind a fixed code and finds its display name in resource arrays;
 * loadFromResources must run before toString or default is read, since both use lateinit fields.
 */
package app.anagram

import android.content.Context

enum class SearchType(val code : Int) {
    ANAGRAM(0),
    PATTERN(1),
    PREFIX(2),
    SUFFIX(3),
    LETTER2(4),
    LETTER3(5),
    BY_LENGTH(6),
    BUILD(7),
    FORMULA(8),
    CONTAINING(9),
    Q_NO_U(10),
    CONTAIN_LETTERS(11),
    FORMULA7(12),
    FORMULA8(13),
    VOWEL_HEAVY(14),
    NO_VOWEL(15),
    UNKNOWN(99);

    private fun findResourceIndex() = resourceValues.indexOfFirst { it == code }

    override fun toString() : String {
        val i = findResourceIndex()

        if (i > -1)
            // Names and values are matched by index, so both resource arrays must list their
            // entries in the same order.
            return names[i]

        return ""
    }

    companion object {
        lateinit var names : Array<String>
        lateinit var resourceValues : Array<Int>
        lateinit var default : SearchType

        /**
         * Any unmatched code, such as 42, maps to UNKNOWN.
         */
        fun fromCode(code : Int) = values().firstOrNull { it.code == code } ?: UNKNOWN

        fun loadFromResources(context : Context) {
            names = context.resources.getStringArray(R.array.search_type_names)

            resourceValues = context.resources.getStringArray(R.array.search_type_values)
                .map {it.toInt()}
                .toTypedArray()

            default = fromCode(context.resources.getString(R.string.default_search_type).toInt())
        }
    }
}
