package app.anagram

import java.nio.charset.Charset
import java.util.Locale

/**
 * One word list of res/xml/word_lists.xml. The name is also the id that the settings store.
 */
class WordListItem(
    val index: Int,
    val name: String,
    description: CharSequence,
    val displayName: CharSequence,
    val language: String,
    val mask: Int,
    val hasDefinition: Boolean,
    private val doubleLetters: Array<String>,
    private val charSet: String
) {
    val id: String
        get() = name

    /**
     * The bytes of a word's record: each double letter, such as "LL", becomes its first letter in
     * lower case, and the text is written in the list's charset.
     */
    fun encode(input: String): ByteArray {
        var word = input
        for (double in doubleLetters) {
            word = word.replace(double, double.substring(0, 1).lowercase(Locale.ROOT))
        }
        return word.toByteArray(Charset.forName(charSet))
    }

    fun normalize(text: String): String = text.trim().uppercase(Locale(language))
}
