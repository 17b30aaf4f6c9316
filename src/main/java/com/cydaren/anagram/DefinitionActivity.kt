/*
 * Shows dictionary definitions for the word passed in the launching intent. onCreate reads the
 * extras, then starts a fetch through DefinitionViewModel and observes its results. The
 * companion's onResult renders those results as HTML whose cross-reference links each open a new
 * instance of this activity for the linked word. The API URL, key and ad listener live statically
 * in the companion, so they must be set before the activity is created to take effect. The
 * listener also receives lifecycle callbacks and the ad container.
 */
package com.cydaren.anagram

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import app.anagram.Definition
import app.anagram.R
import java.util.Locale

/**
 * Shows the definitions of a word.
 */
class DefinitionActivity : AppCompatActivity() {

    /**
     * Stays empty when the intent has no word extra, yet onStart and onStop still pass it to the
     * listener.
     */
    private var word: String = ""
    private var scrabbleMode: Boolean = true
    /**
     * Anything other than "en" makes onResult write a definition count.
     */
    private var lang = ""
    private var definitionView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var countView: TextView? = null
    private val viewModel: DefinitionViewModel by viewModels()

    companion object {
        // Shared by every instance in the process and passed unchanged to fetchDefinitions.
        private var apiUrl = ""
        private var apiKey = ""

        fun setApiKey(key: String) {
            apiKey = key
        }

        fun setApiUrl(url: String) {
            apiUrl = url
        }

        // Receives the activity explicitly and hides the progress bar first for every result,
        // EmptyResult included.
        private fun onResult(activity: DefinitionActivity, result: LookupResult) {
            activity.progressBar?.visibility = View.INVISIBLE

            when (result) {
                is LookupResult.Success -> {
                    // The first definition's word replaces the title only if that word is
                    // non-blank; an empty list keeps the requested word.
                    if (result.data.isNotEmpty()) {
                        val word = result.data[0].getWord()
                        if (!word.isNullOrBlank()) {
                            activity.setTitle(word)
                        }
                    }
                    activity.setHtmlText(
                        activity.definitionView,
                        activity.buildDefinitionText(result.data).toString()
                    )

                    // English pages leave the count view as the layout set it. Otherwise data.size
                    // counts every entry, including those buildDefinitionText skips for lacking
                    // text, so three entries show "3 definitions found".
                    if (activity.lang != "en") {
                        activity.countView?.text = when (result.data.size) {
                            0 -> "No definition found"
                            1 -> "1 definition found"
                            else -> {
                                "${result.data.size} definitions found"
                            }
                        }
                    }
                }
                is LookupResult.Error -> {
                    // The error message is itself parsed as HTML.
                    activity.setHtmlText(activity.definitionView, result.message)
                    activity.countView?.let {
                        it.text = activity.getString(R.string.definition_error)
                    }
                }
                LookupResult.EmptyResult -> {
                    //No response to show
                }
            }
        }

        // Being static, the listener outlives any one activity and serves every instance created
        // afterwards.
        private var listener: DefinitionListener? = null

        fun setListener(definitionListener: DefinitionListener) {
            listener = definitionListener
        }
    }

    /**
     * Numbers only entries with text: for entries [no text, "a"], the output starts "1. ". Each
     * entry becomes "N. <b>part of speech</b> text" followed by two breaks. If no entry has text,
     * the no_definition string is returned instead.
     */
    private fun buildDefinitionText(definitions: List<Definition>): CharSequence {
        val def = StringBuilder()
        var count = 0
        definitions.forEach { definition ->
            val text = definition.getText()
            if (text != null) {
                count++
                val description = linkifyXrefs(text)
                val partOfSpeech = definition.getPartOfSpeech() ?: ""
                def.append(count.toString() + ". <b>$partOfSpeech</b> " + description + "<br><br>")
            }
        }

        return if (count != 0) {
            def
        } else {
            getString(R.string.no_definition)
        }
    }

    /**
     * Used when no listener exists: it hides the ad area and gives the definition layout the
     * background meant for a layout without ads.
     */
    private fun hideAdLayout() {
        // Hide ad layout
        val adLayout = findViewById<LinearLayout>(R.id.ad_layout)
        adLayout?.visibility = View.GONE
        // Reset background to single layout
        val defLayout = findViewById<LinearLayout>(R.id.definition_layout)
        defLayout?.background = ResourcesCompat.getDrawable(resources, R.drawable.definition_background, null)
    }

    private fun loadDefinition(word: String, scrabbleMode: Boolean, lang: String) {
        progressBar?.visibility = View.VISIBLE

        // Registers onResult before starting the fetch, which receives the companion's static URL
        // and key.
        viewModel.results.observe(this) { onResult(this, it) }
        viewModel.fetchDefinitions(word, scrabbleMode, apiUrl, apiKey, lang)
    }

    /**
     * Swaps a URLSpan for one over the same range and flags that opens a new DefinitionActivity
     * rather than a browser. The href, which linkifyXrefs set to the cross-reference text, is sent
     * as the word, with scrabble mode off and the current language.
     */
    private fun replaceLink(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)

        val linkClickSpan: URLSpan = object : URLSpan(span.url) {
            override fun onClick(view: View) {
                val url: String = getURL()
                val intent = Intent(this@DefinitionActivity, DefinitionActivity::class.java)
                intent.putExtra("word", url)
                intent.putExtra("lang", lang)
                intent.putExtra("scrabble_mode", false)
                startActivity(intent) //Same activity with another word
            }

            /**
             * Adding colors to links
             */
            override fun updateDrawState(textPaint: TextPaint) {
                // Replaces the default link styling with blue, underlined text.
                textPaint.color = Color.BLUE
                textPaint.isUnderlineText = true
            }
        }

        // Replace span (URLSpan) with ClickSpan
        strBuilder.setSpan(linkClickSpan, start, end, flags)
        // Removing the old span leaves only one link span over the range.
        strBuilder.removeSpan(span)
    }

    /**
     * Turns each <xref>X</xref> into an anchor whose href and text are both X; for example,
     * "<xref>cat</xref>" becomes "<a href="cat">cat</a>".
     */
    private fun linkifyXrefs(text: String): String {
        // <xref>HE3</xref>
        var def = text
        var from = 0
        while (true) {
            val start = def.indexOf("<xref>", from)
            val end = def.indexOf("</xref>", start)
            if (start != -1 && end != -1) {
                // Adding 7, the length of "</xref>", takes the whole tag pair; adding 6 skips the
                // "<xref>" prefix.
                val source = def.substring(start, end + 7)
                val target = def.substring(start + 6, end)
                // replace rewrites every identical tag pair at once, so repeats of the same
                // cross-reference are already converted when the search resumes.
                def = def.replace(source, "<a href=\"$target\">$target</a>")
            } else {
                break
            }
            // The anchor is longer than the tag pair it replaced, so resuming at the old end
            // position still lands before any later tag.
            from = end
        }
        return def
    }

    private fun setHtmlText(textView: TextView?, html: String) {
        // Legacy mode turns each anchor into a URLSpan, which the loop below replaces.
        val sequence: CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) { //Loop through each URL span and replace them with a more substantial span
            replaceLink(strBuilder, span)
        }

        //Finally set the text with formatted links (if any)
        textView?.text = strBuilder
        // LinkMovementMethod is what lets the spans' onClick receive taps.
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setTitle(titleText: String) {
        // Locale.ROOT keeps the upper-casing independent of the device locale.
        findViewById<TextView>(R.id.definition_title)?.text = titleText.uppercase(Locale.ROOT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_definition)

        // Without a word extra, no views are looked up, nothing loads and no ad is shown.
        if (intent.hasExtra("word")) {
            word = intent.getStringExtra("word") ?: ""
            scrabbleMode = intent.getBooleanExtra("scrabble_mode", true)
            lang = intent.getStringExtra("lang") ?: "en"
            setTitle(word)
            progressBar = findViewById(R.id.progress_bar)
            definitionView = findViewById(R.id.definition_text)
            countView = findViewById(R.id.definition_count)

            // Non-English pages clear the count view until onResult fills it.
            if (lang != "en") {
                countView?.text = ""
            }

            // Show definition screen
            loadDefinition(word, scrabbleMode, lang)

            // Using listener to show ad
            val adLayout = findViewById<LinearLayout>(R.id.ad_medium_rect)
            if (adLayout == null) {
                Log.d("AdsHelper", "adMediumRect layout is null !")
            } else {
                // Without a listener there are no ads, so the ad area is hidden instead.
                if (listener == null) {
                    Log.d("AdsHelper", "onDefinitionEvent is null")
                    hideAdLayout()
                } else {
                    listener?.showAdView(adLayout)
                }
            }
        }
    }

    override fun onPause() {
        // The listener hears about a pause before the activity's own pause, and about a resume
        // after it.
        listener?.onActivityPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        listener?.onActivityResume(this)
    }

    override fun onStart() {
        super.onStart()
        // Start and stop report the word and mode rather than the activity, unlike pause and
        // resume.
        listener?.onActivityStart(word, scrabbleMode)
    }

    override fun onStop() {
        super.onStop()
        listener?.onActivityStop(word, scrabbleMode)
    }

    /**
     * Interface to show ad view at definition page
     */
    interface DefinitionListener {
        /**
         * Receives the ad_medium_rect container from onCreate to place an ad in.
         */
        fun showAdView(adView: LinearLayout)
        fun onActivityPause(activity: Activity)
        fun onActivityResume(activity: Activity)
        fun onActivityStart(word: String, scrabbleMode: Boolean)
        fun onActivityStop(word: String, scrabbleMode: Boolean)
    }


}
