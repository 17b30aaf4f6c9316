/*
 * Two orders by word length, each carrying an integer code.
 */
package app.anagram

enum class WordLengthOrder(private val code: Int) {
    LENGTH_ASC(0),
    LENGTH_DESC(1);

    companion object {
        private val codeMap = values().associateBy(WordLengthOrder::code)
    }
}
