/*
 * Robolectric tests of AnagramChecker and WordListLoader with the app's bundled word lists. They
 * cover acceptance per list, empty words, short stream reads, double-letter encoding and search
 * type codes. The last two tests give WordListLoader a Context whose Resources return chosen name
 * and description arrays and, when asked, a word list XML parsed from a string, to reach the
 * loader's fallback cases.
 */
package app.anagram

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.util.AttributeSet
import android.util.Xml
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParser
import java.io.FilterInputStream
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
class AnagramCheckerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The engine keeps its list between calls, so setting OWL4 here, as each test instance is
     * built, gives every test the same starting list.
     */
    private val engine = AnagramChecker.getInstance(context).apply { setWordList("OWL4") }

    @Test
    fun checksWordsAgainstTheCurrentList() {
        // Word list names in bundled order; index 1 is OSPD6 and index 3 is FISE2.
        assertEquals(listOf("OWL4", "OSPD6", "ODS8", "FISE2", "ENABLE"), engine.wordListLoader.wordNames.toList())
        assertTrue(engine.isAnagram(context, "HOUSE"))
        assertTrue(engine.isAnagram(context, "UNCOPYRIGHTABLE"))
        assertFalse(engine.isAnagram(context, "HOUSX"))
        assertFalse("only OSPD6 holds it", engine.isAnagram(context, "ZEN"))

        engine.setWordList("OSPD6")
        assertTrue(engine.isAnagram(context, "ZEN"))
        // An unknown name leaves the current list unchanged.
        engine.setWordList("NOSUCHLIST")
        assertEquals("OSPD6", engine.currentWordList.name)
    }

    @Test
    fun allWordsMustBeFound() {
        // Empty strings are skipped when a real word is present. An empty list, a list of only
        // empty strings and a single empty word all fail.
        assertTrue(engine.areAllAnagrams(context, listOf("CAT", "", "DOG")))
        assertFalse(engine.areAllAnagrams(context, listOf("CAT", "XYZZY", "DOG")))
        assertFalse(engine.areAllAnagrams(context, listOf("XYZZY", "CAT")))
        assertFalse(engine.areAllAnagrams(context, emptyList()))
        assertFalse(engine.areAllAnagrams(context, listOf("", "")))
        assertFalse(engine.isAnagram(context, ""))
    }

    @Test
    fun shortReadsKeepTheRecordsInStep() {
        fun words(oneByteAtATime: Boolean): List<String> {
            // The same 3 is passed to openWordStream and to the reader, together with the mask of
            // the current OWL4 list.
            var stream = engine.wordListLoader.openWordStream(context, 3)!!
            // A stream that hands out one byte a read, as a compressed resource may.
            if (oneByteAtATime) stream = object : FilterInputStream(stream) {
                // Caps each bulk read at one byte, so a reader that assumed full reads would fall
                // out of step with the records.
                override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 1))
            }
            val reader = DictionaryRecordReader(stream, 3, engine.currentWordList.mask, true)
            return generateSequence { reader.readNextMatch()?.let { String(it) } }.toList().also { reader.close() }
        }
        assertTrue("CAT" in words(false))
        // Both streams must give the same words in the same order.
        assertEquals(words(false), words(true))
    }

    @Test
    fun spanishDoubleLettersAreOneLetterAndRecordsArePlain() {
        engine.setWordList("FISE2")
        // Each double letter becomes its first letter in lower case, written as plain bytes: LLAVE
        // gives lAVE and PERRO gives PErO.
        assertArrayEquals("lAVE".toByteArray(), engine.currentWordList.encode("LLAVE"))
        assertArrayEquals("PErO".toByteArray(), engine.currentWordList.encode("PERRO"))
        assertTrue(engine.areAllAnagrams(context, listOf("LLAMA", "CHICO", "TIERRA", "CASA")))
        assertFalse("English only", engine.isAnagram(context, "HOUSE"))

        engine.setWordList("ODS8")
        assertTrue(engine.isAnagram(context, "MAISON"))
        assertFalse("Spanish only", engine.isAnagram(context, "CASA"))
    }

    @Test
    fun searchTypeCodesOutsideTheListAreUnknown() {
        // Code 1 maps to PATTERN, and a code with no entry, such as 42, maps to UNKNOWN. Display
        // text may be empty, as it is for SUFFIX.
        assertEquals(SearchType.PATTERN, SearchType.fromCode(1))
        assertEquals(SearchType.UNKNOWN, SearchType.fromCode(42))
        assertEquals("Pattern", SearchType.PATTERN.toString())
        assertEquals("", SearchType.SUFFIX.toString())
    }

    /** A context whose word list arrays and XML are replaced. */
    private fun contextWith(names: Array<String>, descriptions: Array<String>, xml: String? = null) =
        object : ContextWrapper(context) {
            // Built from the real assets, metrics and configuration, so every resource except the
            // two arrays and the XML still comes from the app.
            val res = object : Resources(context.assets, context.resources.displayMetrics, context.resources.configuration) {
                override fun getStringArray(id: Int): Array<String> = when (id) {
                    app.R.array.word_list_names -> names
                    app.R.array.word_list_descriptions -> descriptions
                    else -> super.getStringArray(id)
                }

                // Without an xml string the real XML is used. With one, every getXml call returns
                // a parser over it, whatever the id.
                override fun getXml(id: Int): XmlResourceParser = if (xml == null) super.getXml(id) else parserOf(xml)
            }

            override fun getResources() = res
        }

    private fun parserOf(xml: String): XmlResourceParser {
        val parser = Xml.newPullParser().apply { setInput(StringReader(xml)) }
        val attributes: AttributeSet = Xml.asAttributeSet(parser)
        // XmlPullParser and AttributeSet both declare these attribute methods, so Kotlin needs
        // explicit overrides. They go to the pull parser, and close does nothing.
        return object : XmlResourceParser, XmlPullParser by parser, AttributeSet by attributes {
            override fun getAttributeCount() = parser.attributeCount
            override fun getAttributeName(index: Int): String = parser.getAttributeName(index)
            override fun getAttributeValue(index: Int): String = parser.getAttributeValue(index)
            override fun getAttributeValue(namespace: String?, name: String?): String? = parser.getAttributeValue(namespace, name)
            override fun getAttributeNamespace(index: Int): String = parser.getAttributeNamespace(index)
            override fun getPositionDescription(): String = parser.positionDescription
            override fun close() {}
        }
    }

    @Test
    fun descriptionsFallBackToTheDefaultsWhenTheArraysDiffer() {
        // Five names and five descriptions. A description that begins with its name gets a line
        // break after the name. An equal or empty description leaves the name alone, and any other
        // description goes on a new line under the name.
        val paired = WordListLoader(contextWith(arrayOf("A", "B", "C", "D", "E"), arrayOf("A first", "B", "", "x", "y")))
        assertEquals(listOf("A\n first", "B", "C", "D\nx", "E\ny"), paired.getDescriptionArray().map { it.toString() })

        // There are two names but one description, so the given arrays are ignored and the
        // expected entries are the five bundled list names.
        val fallback = WordListLoader(contextWith(arrayOf("A", "B"), arrayOf("A only")))
        assertEquals(listOf("OWL4", "OSPD6", "ODS8", "FISE2", "ENABLE"), fallback.getDescriptionArray().map { it.toString() })
    }

    @Test
    fun unknownDefaultListFallsBackToTheFirst() {
        // default names no list, so the first entry, OSPD6, becomes the default; the version
        // attribute is read as a number.
        val xml = """<wordlists default="NONE" version="7"><wordlist name="OSPD6" mask="2"/><wordlist name="OWL4" mask="1"/></wordlists>"""
        val loader = WordListLoader(contextWith(arrayOf("OSPD6", "OWL4"), arrayOf("OSPD6", "OWL4"), xml))
        assertEquals("OSPD6", loader.defaultWordList.name)
        assertEquals(7, loader.version)
        // OWL4's entry gives only a name and a mask, so language en and hasDefinition true come
        // from the loader's defaults.
        assertEquals("en", loader.getWordList(1).language)
        assertTrue(loader.getWordList(1).hasDefinition)
    }
}
