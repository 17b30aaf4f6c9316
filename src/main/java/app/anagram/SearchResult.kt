/*
 * Keeps the state of one anagram search for an AnagramChecker: a ResultData record, a text buffer
 * and the input text.
 */
package app.anagram

import android.graphics.Color
import android.text.style.ForegroundColorSpan
import kotlinx.serialization.Serializable

class SearchResult(private val engine: AnagramChecker) {

    /**
     * Building the default ResultData reads SearchType.default, so SearchType.loadFromResources
     * must have run before any SearchResult is created, or the lateinit access throws.
     */
    private var result = ResultData()
    private val textBuilder = StringBuilder()
    private var inputText = ""

    companion object {
        private val highlightColor = Color.rgb(210, 105, 30) //Chocolate
        /**
         * One span object, held in the companion, is shared by every SearchResult.
         */
        private val highlightSpan = ForegroundColorSpan(highlightColor)

    }

    @Serializable
    data class ResultData(
        val words: MutableList<String> = mutableListOf(),
        val scores: MutableList<Int> = mutableListOf(),
        val flags: MutableList<Int> = mutableListOf(),
        val wordGroups: MutableList<WordGroup> = mutableListOf(),
        var searchType: SearchType = SearchType.default,
        var inputLetters: String = "",
        var inputSize : Int = 0,
        var grouping: WordGrouping = WordGrouping.NONE,
        var groupSorting: WordLengthOrder = WordLengthOrder.LENGTH_ASC,
        var wordSorting: WordSortOrder = WordSortOrder.ALPHABET,
        var highlightColor : Int = 23023,
        var gameType : Int = Variant.Scrabble.GetCode(),
    )

}
