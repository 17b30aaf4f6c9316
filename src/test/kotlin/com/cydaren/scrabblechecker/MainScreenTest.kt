/*
 * Robolectric tests of the WordChecker main screen. They cover checking typed and shared words,
 * marking unaccepted ones, input errors, switching word lists, settings, menus, back presses,
 * orientation and recreation. setUp calls remoteConfig with no values before each test. The tests
 * drive the screen through launch, check and the dialog and intent helpers, and read views by id.
 * Highlights are read as the CharacterStyle spans on the input text, so an empty list means no
 * word is marked.
 */
package com.cydaren.scrabblechecker

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = remoteConfig()

    /**
     * Every CharacterStyle span on the input counts, so one marked word yields both its italic
     * span and its colour span.
     */
    private fun WordChecker.highlights(): List<CharacterStyle> {
        val text = requireViewById<EditText>(R.id.wordsInput).text
        return text.getSpans(0, text.length, CharacterStyle::class.java).toList()
    }

    @Test
    fun checkMarksTheUnacceptedWords() {
        val activity = launch()
        // The input is shown uppercased with the comma dropped: "cat, xyzzy dog" becomes "CAT
        // XYZZY DOG".
        activity.check("cat, xyzzy dog")

        assertEquals("Unacceptable", activity.text(R.id.resultText))
        assertEquals("CAT XYZZY DOG", activity.text(R.id.wordsInput))
        val spans = activity.highlights()
        val text = activity.requireViewById<EditText>(R.id.wordsInput).text
        // Every span covers exactly XYZZY. The styles are wrapped, so underlying gives the italic
        // StyleSpan.
        assertTrue(spans.all { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "XYZZY" })
        assertTrue(spans.any { (it.underlying as? StyleSpan)?.style == Typeface.ITALIC })
        // The unaccepted word takes the colour of the "Unacceptable" result.
        val colour = spans.firstNotNullOf { it.underlying as? ForegroundColorSpan }.foregroundColor
        assertEquals(activity.requireViewById<TextView>(R.id.resultText).currentTextColor, colour)

        // A check where every word is accepted removes the earlier highlights.
        activity.check("CAT DOG HOUSE")
        assertEquals("Acceptable", activity.text(R.id.resultText))
        assertTrue(activity.highlights().isEmpty())
    }

    @Test
    fun repeatedUnacceptedWordsAreAllHighlighted() {
        val activity = launch()
        activity.check("QQQ CAT QQQ")

        val text = activity.requireViewById<EditText>(R.id.wordsInput).text as Spanned
        val starts = activity.highlights().map { text.getSpanStart(it) }.toSet()
        // QQQ starts at 0 and again at 8 (3 letters, a space, CAT, a space), so both copies are
        // marked, not only the first.
        assertEquals(setOf(0, 8), starts)
    }

    @Test
    fun badInputGivesItsMessageAndNoCheck() {
        val activity = launch()
        // Digits and punctuation leave no word, and a single letter also counts as empty. The
        // 16-letter word is too long. Each case gives a toast and no result.
        for ((input, message) in listOf(
            "1 2, ?" to R.string.empty_input,
            "A" to R.string.empty_input,
            "CAT ABCDEFGHIJKLMNOP" to R.string.too_long_word
        )) {
            activity.check(input)
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast())
            assertEquals("", activity.text(R.id.resultText))
        }
    }

    @Test
    fun withoutHighlightingOneResultCoversAllWords() {
        // With highlighting off, a check marks no words and one result covers the whole input.
        prefs.edit().putBoolean("HighlightUnaccepted", false).commit()
        val activity = launch()

        activity.check("CAT XYZZY")
        assertEquals("Unacceptable", activity.text(R.id.resultText))
        assertTrue(activity.highlights().isEmpty())

        activity.check("CAT DOG")
        assertEquals("Acceptable", activity.text(R.id.resultText))
    }

    @Test
    fun clearEmptiesTheInput() {
        val activity = launch()
        activity.check("CAT DOG")
        activity.requireViewById<View>(R.id.clearButton).performClick()
        assertEquals("", activity.text(R.id.wordsInput))
    }

    @Test
    fun dictionaryPickerSwitchesTheList() {
        val activity = launch()
        // OK is not in OWL4, the list at launch, but it is in OSPD6.
        activity.check("OK")
        assertEquals("Unacceptable", activity.text(R.id.resultText))

        activity.requireViewById<View>(R.id.dictionaryButton).performClick()
        // Entry 1 is OSPD6; the pick is saved under the Dictionary preference and shown at once.
        pickInDialog(1)
        assertEquals("OSPD6", prefs.getString("Dictionary", ""))
        assertEquals("OSPD6", activity.text(R.id.dictionaryName))
        activity.check("OK")
        assertEquals("Acceptable", activity.text(R.id.resultText))

        shadowOf(activity).clickMenuItem(R.id.menu_dictionary)
        // The menu opens the same picker; entry 3 is FISE2.
        pickInDialog(3)
        assertEquals("FISE2", activity.text(R.id.dictionaryName))
        activity.check("LLAMA CHICO PERRO")
        assertEquals("Acceptable", activity.text(R.id.resultText))
    }

    @Test
    fun oldListNamesMoveToTheirNewEditions() {
        // A saved OWL3 opens as OWL4 and the preference is rewritten; OSPD5 moves to OSPD6 the
        // same way.
        launch("OWL3").also { assertEquals("OWL4", it.text(R.id.dictionaryName)) }
        assertEquals("OWL4", prefs.getString("Dictionary", ""))
        launch("OSPD5").also { assertEquals("OSPD6", it.text(R.id.dictionaryName)) }
    }

    @Test
    fun frenchListChecksWithoutAccents() {
        val activity = launch("ODS8")
        // Accents are removed before checking, and the input shows the plain uppercase words.
        activity.check("été élève forêt")
        assertEquals("Acceptable", activity.text(R.id.resultText))
        assertEquals("ETE ELEVE FORET", activity.text(R.id.wordsInput))
    }

    @Test
    fun sharedTextIsCheckedOnStart() {
        // Shared text is trimmed and uppercased, then checked when the screen starts.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "  cat dog\n")
        val activity = launch(intent = intent)
        assertEquals("CAT DOG", activity.text(R.id.wordsInput))
        assertEquals("Acceptable", activity.text(R.id.resultText))
    }

    @Test
    fun backTwiceWithinFiveSecondsCloses() {
        val activity = launch()
        // The first back press only shows a toast; the second, within five seconds, finishes the
        // screen.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(activity.getString(R.string.press_back_twice), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsTakeEffectWhenTheMainScreenResumes() {
        val controller = launchController()
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.definitionButton).visibility)

        // The settings menu starts SettingsActivity, and changes made in its fragment are saved to
        // preferences.
        shadowOf(activity).clickMenuItem(R.id.menu_settings)
        val intent = startedIntents().last()
        assertEquals(SettingsActivity::class.java.name, intent.component?.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val fragment = settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        fragment.findPreference<TwoStatePreference>("AllowDefinition")!!.isChecked = false
        fragment.findPreference<TwoStatePreference>("HighlightUnaccepted")!!.isChecked = false
        fragment.findPreference<ListPreference>("Dictionary")!!.value = "OSPD6"

        // The main screen rereads preferences on resume, so this pause and resume applies all
        // three changes.
        controller.pause().resume()
        idle()
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.definitionButton).visibility)
        assertEquals("OSPD6", activity.text(R.id.dictionaryName))
        activity.check("OK XYZZY")
        assertTrue(activity.highlights().isEmpty())
    }

    @Test
    fun menuInfoRateAndClose() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.menu_info)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The info dialog shows the store label as its message.
        assertEquals("Get it on Google Play", latestDialogMessage())

        assertFalse(activity.menu().findItem(R.id.menu_rate).isVisible)
        // The rate item stays hidden until some activity handles market links, and then it opens
        // the app's store page there.
        installActivity("store.app", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("market") })
        assertTrue(activity.menu().findItem(R.id.menu_rate).isVisible)
        startedIntents()
        shadowOf(activity).clickMenuItem(R.id.menu_rate)
        assertEquals("market://details?id=com.cydaren.scrabblechecker", startedIntents().single().dataString)

        shadowOf(activity).clickMenuItem(R.id.menu_close)
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeShowsTheResultPanel() {
        val activity = launch()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.resultLayout).visibility)
    }

    @Test
    fun recreatedScreenKeepsTheListAndTheWords() {
        val controller = launchController("OSPD6")
        controller.get().requireViewById<EditText>(R.id.wordsInput).setText("CAT DOG")
        // Recreation keeps the chosen list and the typed words. No check has run, so nothing is
        // highlighted.
        val activity = controller.recreate().get()
        idle()
        assertEquals("OSPD6", activity.text(R.id.dictionaryName))
        assertEquals("CAT DOG", activity.text(R.id.wordsInput))
        assertNull(activity.highlights().firstOrNull())
    }
}
