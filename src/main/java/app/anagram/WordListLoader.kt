/*
 * Reads the word list catalogue from an XML resource. Each wordlist element, in document order, is
 * paired with the name and description entries at the same index in the string arrays. The root
 * wordlists element supplies the default list's name and a version number, which AnagramChecker
 * compares with stored preferences. Any exception during loading is logged and not rethrown. The
 * class also opens the raw resource that holds dictionary records for a given word length.
 */
package app.anagram

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import androidx.core.content.ContextCompat
import app.R
import com.cydaren.anagram.WordListException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class WordListLoader(context: Context) {
    private val wordLists = mutableListOf<WordListItem>()
    lateinit var defaultWordList: WordListItem
        private set
    /**
     * Holds one entry per list, indexed like the wordlist elements.
     */
    private lateinit var descriptionArray: Array<CharSequence>

    val wordNames: Array<String>
        get() = wordLists.map { it.name }.toTypedArray()

    var version: Int = 0
        private set

    init {
        loadWordLists(context)
    }

    private fun loadWordLists(context: Context) {
        try {
            val parser = context.resources.getXml(R.xml.word_lists)
            val wordListNames = context.resources.getStringArray(R.array.word_list_names)
            val wordListDescriptions =
                context.resources.getStringArray(R.array.word_list_descriptions)

            val highlightColor = ContextCompat.getColor(context, R.color.highlight)
            val colorSpan = ForegroundColorSpan(highlightColor)

            // Localized descriptions are used only when they pair one-for-one with the names; for
            // example, 3 names with 2 descriptions take the whole fallback text array instead.
            descriptionArray = if (wordListDescriptions.size != wordListNames.size || wordListDescriptions.isEmpty()) {
                context.resources.getTextArray(R.array.word_list_default_descriptions)
            } else {
                wordListNames
                    .indices
                    .map { index -> buildDescription(colorSpan, wordListNames[index], wordListDescriptions[index]) }
                    .toTypedArray()
            }

            var defaultName = ""
            var index = 0

            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    when {
                        parser.name.equals("wordlist", ignoreCase = true) -> {
                            val name = parser.getAttributeValue(null, "name") ?: ""

                            // index counts the wordlist elements seen so far, so the n-th element
                            // takes the n-th description and name; more elements than array
                            // entries throws, which ends the load in the catch.
                            val finalDescription = descriptionArray[index]
                            val finalName = when {
                                // With no names at all, the description also serves as the display
                                // name.
                                wordListNames.isEmpty() -> finalDescription
                                else -> wordListNames[index]
                            }

                            val languageCode =
                                parser.getAttributeValue(null, "language") ?: "en"
                            // A missing mask defaults to 0; a non-numeric one throws
                            // NumberFormatException, which the outer catch logs.
                            val mask = (parser.getAttributeValue(null, "mask") ?: "0").toInt()
                            val definition =
                                (parser.getAttributeValue(null, "definition") ?: "true").toBoolean()
                            // A value such as "ab,cd" becomes a two-element array; an absent or
                            // blank attribute gives an empty array.
                            val doubleLetters = parser.getAttributeValue(null, "double_letters")
                                ?.takeIf { !it.isBlank() }
                                ?.split(",")
                                ?.toTypedArray()
                                ?: arrayOf()
                            val charSet = parser.getAttributeValue(null, "charset") ?: "ASCII"

                            wordLists += WordListItem(
                                    index,
                                    name,
                                    finalDescription,
                                    finalName,
                                    languageCode,
                                    mask,
                                    definition,
                                    doubleLetters,
                                    charSet
                                )
                            index++
                        }
                        parser.name.equals("wordlists", ignoreCase = true) -> {
                            // Neither attribute has a default; a missing version fails in toInt
                            // and aborts the load through the catch.
                            defaultName = parser.getAttributeValue(null, "default")
                            version = parser.getAttributeValue(null, "version").toInt()
                        }
                    }
                }
                eventType = parser.next()
            }

            // Throwing here sends an empty catalogue down the same logging path rather than
            // indexing into an empty list below.
            if (wordLists.isEmpty()) {
                throw WordListException("No word lists found")
            }

            // A blank or unmatched default name falls back to the first list read.
            defaultWordList = findWordList(defaultName) ?: wordLists[0]
        } catch (e: Exception) {
            Log.e("Anagram", "Error while loading word list from XML")
            e.printStackTrace()
        }
    }

    // Shows the name with the highlighted description on a second line
    private fun buildDescription(
        colorSpan: ForegroundColorSpan,
        name: String,
        description: String
    ): CharSequence {
        // Returns the bare name when the description adds nothing to it.
        if (name == description || description.isBlank()) return name
        val desc = when {
            // A description that repeats the name is trimmed; name "Basic" with "Basic list"
            // leaves " list".
            description.startsWith(name) -> description.removePrefix(name)
            else -> description
        }

        val builder = SpannableString("$name\n$desc")
        // The span covers only the text after the newline; with a name of length 5 and a desc of
        // length 5 it runs from 6 up to 11.
        builder.setSpan(
            colorSpan,
            name.length + 1,
            name.length + desc.length + 1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return builder
    }

    fun getDescriptionArray(): Array<CharSequence>  = descriptionArray

    fun getWordList(index: Int) = wordLists[index]

    /**
     * A blank name never matches and returns null.
     */
    fun findWordList(name: String) = if (name.isBlank()) null
        else wordLists.find { it.name == name }

    fun getWordListByName(name: String) = findWordList(name)

    /**
     * Opens the raw resource named word plus the length, such as word7 for 7; lengths of 0 or 1
     * return null, and a missing resource makes getIdentifier return 0, so opening it throws.
     */
    fun openWordStream(context: Context, wordLength: Int): InputStream? {
        if (wordLength > 1) {
            val resourceName = "word${wordLength}"
            val wordResource =
                context.resources.getIdentifier(resourceName, "raw", context.packageName)
            return context.resources.openRawResource(wordResource)
        }
        return null
    }
}
