/*
 * Checks whether typed strings are words of the current word list. It encodes each input and scans
 * the dictionary resource for that length until a record is byte-for-byte identical. The single
 * instance is built once from a Context. Building it loads the word lists through WordListLoader
 * and stores their version in shared preferences. Each check first stores the caller's Context,
 * because createReader opens the resource stream through it.
 */
package app.anagram

import android.content.Context
import androidx.preference.PreferenceManager
import app.common.SingletonHolder

class AnagramChecker private constructor(context: Context) {

    private val searchResult: SearchResult
    private var context: Context? = null
    val wordListLoader: WordListLoader
    private var maxLength: Int
    var currentWordList: WordListItem
        private set
    private val scorer: ScoreTable

    init {
        maxLength = 15
        SearchType.loadFromResources(context)
        wordListLoader = WordListLoader(context)
        currentWordList = wordListLoader.defaultWordList
        searchResult = SearchResult(this)
        scorer = ScoreTable(wordListLoader.defaultWordList.language)
        // The stored version is rewritten only when it differs from the loaded lists' version; a
        // missing key reads as 0, so the first run always writes it.
        PreferenceManager.getDefaultSharedPreferences(context).also { prefs ->
            if (prefs.getInt("WordListVersion", 0) != wordListLoader.version) {
                prefs.edit().putInt("WordListVersion", wordListLoader.version).apply()
            }
        }
    }

    fun isAnagram(context: Context, input: String): Boolean {
        this.context = context
        var match = false
        var findNext: ByteArray?

        if (input.isNotEmpty()) {
            val searchFor = currentWordList.encode(input)
            // The encoded length picks which dictionary resource is opened, so every record read
            // has the same length as the search bytes.
            val recordReader = createReader(searchFor.size)
            try {
                do {
                    findNext = recordReader.readNextMatch()
                    if (findNext != null)
                        match = searchFor.contentEquals(findNext)
                } while (findNext != null && !match)
            } finally {
                recordReader.close()
            }
        }
        return match
    }

    /**
     * Returns true only if every non-empty input is found, stopping at the first miss; empty
     * strings are skipped, so an empty list or one holding only empty strings yields false.
     */
    fun areAllAnagrams(context: Context, inputs: List<String>): Boolean {
        this.context = context
        var match = false
        var findNext: ByteArray?

        for (input in inputs) {
            if (input.isNotEmpty()) {
                val searchFor = currentWordList.encode(input)
                val recordReader = createReader(searchFor.size)
                match = false
                try {
                    while (!match) {
                        findNext = recordReader.readNextMatch()
                        if (findNext != null) {
                            match = searchFor.contentEquals(findNext)
                        } else {
                            break
                        }
                    }
                } finally {
                    recordReader.close()
                }
                if (!match) {
                    break
                }
            }
        }
        return match
    }

    private fun createReader(wordLength: Int): DictionaryRecordReader {
        // Both the stored context and the stream are forced non-null; openWordStream returns null
        // for lengths below 2, so a one-character input throws here.
        val inputStream = wordListLoader.openWordStream(context!!, wordLength)!!
        return DictionaryRecordReader(
            inputStream,
            wordLength,
            currentWordList.mask,
            currentWordList.language != "es"
        )
    }

    val defaultWordList: WordListItem
        get() = wordListLoader.defaultWordList

    fun setWordList(name: String?) {
        // A null, blank or unknown name leaves the current list unchanged.
        currentWordList = wordListLoader.getWordListByName(name ?: "") ?: currentWordList
    }

    companion object : SingletonHolder<AnagramChecker, Context>({ AnagramChecker(it!!) })
}
