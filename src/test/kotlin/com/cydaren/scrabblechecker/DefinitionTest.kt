/*
 * Robolectric tests of word definition lookups against a local DefinitionServer that answers from
 * a stub JSON file. Each test points the word_api_url remote setting at that server. It then
 * reaches DefinitionActivity through a lookup intent or a pick on the main screen, and waits until
 * the progress bar hides before reading the title, text and count views. Other tests cover links
 * between definitions, the error text, the hidden definition button and how the address chooses
 * the service form.
 */
package com.cydaren.scrabblechecker

import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.cydaren.anagram.DefinitionActivity
import com.cydaren.anagram.DefinitionViewModel
import com.cydaren.anagram.LookupResult
import definitionservice.DefinitionServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefinitionTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which tearDown
     * stops.
     */
    private val server = DefinitionServer(File("stubs/definitions.json")).start()
    private val getUrl = "${server.url}/{word}/definitions"

    @After
    fun tearDown() = server.stop()

    /** Waits for the lookup that the screen started. */
    private fun DefinitionActivity.loaded() = apply {
        // Polls for up to 20 seconds, sleeping 20 ms and calling idle each time, until the
        // progress bar is no longer visible.
        val deadline = System.currentTimeMillis() + 20_000
        while (requireViewById<View>(R.id.progress_bar).visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    private fun open(intent: Intent) =
        Robolectric.buildActivity(DefinitionActivity::class.java, intent).setup().get().loaded()

    private fun DefinitionActivity.text(id: Int) = requireViewById<TextView>(id).text

    @Test
    fun oneAcceptedWordOpensItsNumberedDefinitions() {
        remoteConfig("word_api_url" to getUrl)
        // XYZZY is not accepted, which leaves CAT alone, so the intent goes straight to
        // DefinitionActivity.
        val intent = lookUp("CAT XYZZY")
        assertEquals(DefinitionActivity::class.java.name, intent.component?.className)

        val screen = open(intent)
        assertEquals("CAT", screen.text(R.id.definition_title).toString())
        // Each definition is numbered, starts with its part of speech and is separated from the
        // next by a blank line.
        assertEquals(
            "1. noun A small domesticated carnivorous mammal with soft fur.\n\n2. verb To hoist an anchor to the cathead.",
            screen.text(R.id.definition_text).toString().trim()
        )
        assertEquals("", screen.text(R.id.definition_count).toString())
    }

    @Test
    fun severalWordsOpenAWordPicker() {
        remoteConfig("word_api_url" to getUrl)
        val activity = launch().apply { check("CAT DOG") }
        // Called once to take the intents started so far, so single() after the pick sees only the
        // new one.
        startedIntents()
        activity.requireViewById<View>(R.id.definitionButton).performClick()
        // Entry 1 of the picker is the second word, DOG.
        pickInDialog(1)
        val intent = startedIntents().single()
        assertEquals("DOG", intent.getStringExtra("word"))

        val screen = open(intent)
        val text = screen.text(R.id.definition_text) as Spanned
        val links = text.getSpans(0, text.length, URLSpan::class.java)
        // Linked words are URLSpans whose url is the bare word and which cover that word in the
        // text.
        assertEquals(listOf("wolf", "fox"), links.map { it.url })
        assertEquals("wolf", text.substring(text.getSpanStart(links[0]), text.getSpanEnd(links[0])))

        links[0].onClick(screen.requireViewById(R.id.definition_text))
        val next = startedIntents().single()
        assertEquals("wolf", next.getStringExtra("word"))
        // A lookup started from a link has scrabble_mode off.
        assertEquals(false, next.getBooleanExtra("scrabble_mode", true))
        assertTrue(open(next).text(R.id.definition_text).startsWith("1. noun A wild"))
    }

    @Test
    fun failedLookupShowsTheError() {
        remoteConfig("word_api_url" to getUrl)
        val screen = open(lookUp("BAT"))
        // BAT's lookup fails, so the text shows the error and the count line shows the
        // definition_error string.
        assertEquals("Load definition failed, API error", screen.text(R.id.definition_text).toString())
        assertEquals(screen.getString(R.string.definition_error), screen.text(R.id.definition_count).toString())
    }

    @Test
    fun otherListsAskThePostFormInTheirLanguage() {
        remoteConfig("word_api_url" to "${server.url}/supabase/rpc/search")
        // The ODS8 list puts lang fr on the intent, and this address takes the POST form.
        val intent = lookUp("CHAT", "ODS8")
        assertEquals("fr", intent.getStringExtra("lang"))

        val screen = open(intent)
        assertEquals("2 definitions found", screen.text(R.id.definition_count).toString())
        assertTrue(screen.text(R.id.definition_text).startsWith("1. nom Petit"))
        // The same intent with MAISONS finds no definitions.
        assertEquals("No definition found", open(intent.putExtra("word", "MAISONS")).text(R.id.definition_count).toString())
    }

    @Test
    fun definitionButtonHidesWithoutDefinitions() {
        // ENABLE has no definitions. With OWL4, turning the AllowDefinition setting off hides the
        // button as well.
        assertEquals(View.GONE, launch("ENABLE").requireViewById<View>(R.id.definitionButton).visibility)
        prefs.edit().putBoolean("AllowDefinition", false).commit()
        assertEquals(View.GONE, launch("OWL4").requireViewById<View>(R.id.definitionButton).visibility)
    }

    @Test
    fun theServiceFormFollowsTheAddress() {
        fun resultOf(url: String): LookupResult {
            // Drives DefinitionViewModel with no screen and polls its results for up to 20
            // seconds.
            val model = DefinitionViewModel()
            model.fetchDefinitions("Cat", true, url, "", "en")
            val deadline = System.currentTimeMillis() + 20_000
            while (model.results.value == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                idle()
            }
            return model.results.value!!
        }
        // The GET address gives service index 1. A supabase address with {word} gives index 2 and
        // three entries from the stub.
        assertEquals(1, (resultOf(getUrl) as LookupResult.Success).apiIndex)
        val supabase = resultOf("${server.url}/supabase/{word}") as LookupResult.Success
        assertEquals(2, supabase.apiIndex)
        assertEquals(3, supabase.data.size)
    }
}
