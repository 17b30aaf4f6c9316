/*
 * Three result orderings, alphabetical or by score, each with an integer code.
 */
package app.anagram

enum class WordSortOrder(private val code: Int) {
    ALPHABET(0),
    SCORE_DESC(1),
    SCORE_ASC(2);

    companion object {
        private val codeMap = values().associateBy(WordSortOrder::code)
    }
}
