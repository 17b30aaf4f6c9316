/*
 * Checks words that are typed or shared into the screen against the anagram engine's selected word
 * list. It marks rejected words in the input and shows an acceptable or unacceptable verdict.
 * onCreate applies the stored language before anything is inflated, then builds the views, starts
 * remote config and checks any shared plain text; onResume reloads the language, dictionary and
 * highlighting preferences. Each check rebuilds inputWords and validWords, and these two lists
 * decide whether the definition button opens one word directly or offers a picker. Subclasses
 * supply onOrientationChanged, which runs only when the orientation really differs from the last
 * one recorded.
 */
package app.anagram2

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.LocaleListCompat
import androidx.core.widget.TextViewCompat
import androidx.preference.PreferenceManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.remoteConfig
import com.cydaren.anagram.DefinitionActivity
import com.cydaren.scrabblechecker.SettingsActivity
import com.safedk.android.utils.Logger

import app.anagram.AnagramChecker
import app.common.PurchaseHelper
import app.common.SpanUtils
import app.common.asAppStoreHelper
import app.common.getBooleanPreference
import app.common.getStringPreference
import app.common.showToast
import app.common.showToastResource
import app.databinding.AnagramBinding

import java.util.Locale
import java.util.regex.Pattern

/**
 * Abstract: subclasses only implement onOrientationChanged, while input handling, dialogs, menus
 * and state saving all live here.
 */
@Suppress("WeakerAccess", "StaticFieldLeak")
abstract class AnagramActivity : AppCompatActivity() {

    /**
     * Inflated lazily on first use; onCreate hands its root to setContentView, and every view
     * access goes through this one instance.
     */
    protected val binding: AnagramBinding by lazy { AnagramBinding.inflate(layoutInflater) }

    /**
     * Words of the last check in input order, duplicates kept; rebuilt by checkWords and read by
     * onDefinitionClick and showWordPicker.
     */
    private val inputWords = mutableListOf<String>()
    /**
     * Accepted words of the last check, each stored once; filled only when highlightUnaccepted is
     * on.
     */
    private val validWords = mutableListOf<String>()

    /**
     * Assigned in setupViews, which onCreate runs before handleSendIntent or refreshSettings read
     * the engine.
     */
    protected lateinit var engine: AnagramChecker

    /**
     * True when the current word list has no definitions; together with allowDefinition it hides
     * the definition button.
     */
    private var definitionMissing = false
    /**
     * Whether shared text has already been checked; carried across recreation in the saved state
     * under IntentHandled.
     */
    private var intentHandled = false
    private var allowDefinition = true
    /**
     * Language code last applied; refreshSettings compares the stored preference against it, so
     * the locale is re-applied only on a change.
     */
    private var language = ""
    /**
     * Chooses the check mode: per-word checks with highlighting, or one areAllAnagrams call for
     * the whole input.
     */
    private var highlightUnaccepted = true
    /**
     * Last orientation seen; set in onCreate and compared and updated in onConfigurationChanged.
     */
    private var orientation = Configuration.ORIENTATION_UNDEFINED
    protected var loading = false

    /**
     * Time in ms of the back press that showed the hint; starting at 0 makes the first press
     * always show it.
     */
    protected var lastBackPressTime = 0L

    private val checkClickListener = View.OnClickListener { onCheckClick(it) }

    private val clearClickListener = View.OnClickListener { onClearClick(it) }

    private val dictionaryClickListener = View.OnClickListener { onDictionaryClick(it) }

    private val definitionClickListener = View.OnClickListener { onDefinitionClick(it) }

    /**
     * Back must be pressed twice within five seconds: e.g. a press at t=10000 shows the hint and
     * records it, a press at t=13000 (3000 ≤ 5000) finishes, but a press at t=16000 instead would
     * show the hint again.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (System.currentTimeMillis() - lastBackPressTime > 5000) {
                this@AnagramActivity.showToastResource(R.string.press_back_twice)
                lastBackPressTime = System.currentTimeMillis()
            } else {
                finish()
            }
        }
    }

    /**
     * Receives the new Configuration orientation constant, and only when it differs from the
     * previous one.
     */
    abstract fun onOrientationChanged(orientation: Int)

    /**
     * In landscape the result area stays visible, in portrait it is hidden until showResult; the
     * definition button is always disabled here, so any text change needs a new check to enable it
     * again.
     */
    private fun updateOrientationViews() {
        if (isLandscape) {
            binding.resultLayout.visibility = View.VISIBLE
        } else {
            binding.resultLayout.visibility = View.GONE
        }

        binding.definitionButton.isEnabled = false
    }

    private fun showResult(result: Boolean) {
        if (result) {
            binding.resultIcon.setImageResource(R.drawable.check)
            TextViewCompat.setTextAppearance(binding.resultText,
                    R.style.acceptable)
            binding.resultText.text = getString(R.string.acceptable)

            showToast("Acceptable")
        } else {
            binding.resultIcon.setImageResource(R.drawable.cancel)
            TextViewCompat.setTextAppearance(binding.resultText,
                    R.style.unacceptable)
            binding.resultText.text = getString(R.string.unacceptable)

            showToast("Unacceptable")
        }

        binding.resultLayout.visibility = View.VISIBLE
        binding.resultIcon.visibility = View.VISIBLE
        // Enabled for an acceptable verdict, or for an unacceptable one with several words so the
        // picker can still be offered; a single rejected word leaves it disabled.
        binding.definitionButton.isEnabled = result || inputWords.size > 1
    }

    /**
     * Hides the keyboard, cleans the text, validates it, checks each word, then writes the
     * highlighted text back and shows the verdict.
     */
    private fun checkWords() {
        updateOrientationViews()
        clearSpans()

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.wordsInput.windowToken, 0)

        var text = binding.wordsInput.text.toString()

        // French lists fold accented capitals first; otherwise the A–Z filter below would turn É
        // into a space and split the word.
        if ("fr" == engine.currentWordList.language) {
            text = stripAccents(text)
        }

        // Example: "CAT, DOG-S A" becomes "CAT  DOG S A", then single letters become spaces, runs
        // of spaces collapse, and the trim gives "CAT DOG"; lower-case letters would also become
        // spaces, which is why the field upper-cases input.
        text = text.replace("[^A-Z]".toRegex(), " ")
        text = text.replace("\\b\\w\\b".toRegex(), " ")
        text = text.replace("\\s{2,}".toRegex(), " ")
        text = text.trim { it <= ' ' }

        // Each later test overwrites an earlier message; any error returns before spans, verdict
        // or analytics.
        var error = ""
        if (text.isEmpty()) error = getString(R.string.empty_input)
        if (text.length == 1) error = getString(R.string.single_input)

        inputWords.clear()
        // Split on runs of whitespace or commas.
        inputWords.addAll(text.split(whitespacePattern))
        Log.d(TAG, "Input = $inputWords")

        // One word longer than 15 letters rejects the whole input.
        for (w in inputWords) {
            if (w.length > 15) {
                error = getString(R.string.too_long_word)
                break
            }
        }

        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            return
        }

        val unacceptableColor = ContextCompat.getColor(this, R.color.unacceptable)

        var unacceptableWordCount = 0
        // Starts as a plain copy of the cleaned text; each rejected word adds spans, and the field
        // is then replaced by this cleaned version.
        var highlight: CharSequence = text.subSequence(0, text.length)
        validWords.clear()

        if (highlightUnaccepted) {
            for (s in inputWords) {
                if (!TextUtils.isEmpty(s)) {
                    // A repeated accepted word is kept once in validWords, but every rejected
                    // occurrence adds to the count.
                    if (s.matches("[A-Z]+".toRegex()) && engine.isAnagram(this, s)) {
                        if (!validWords.contains(s)) validWords.add(s)
                    } else {
                        highlight = highlightWord(highlight, s, unacceptableColor, Typeface.ITALIC)
                        unacceptableWordCount++
                    }
                }
            }
        } else {
            // Without highlighting the count is only 0 or 1 to pick the verdict; validWords stays
            // empty, so definitions use inputWords.
            unacceptableWordCount = if (engine.areAllAnagrams(this, inputWords)) 0 else 1
        }

        binding.wordsInput.setText(highlight)
        showResult(unacceptableWordCount == 0)

        // Records the list id and the number of words, not the words themselves.
        val wordCheckBundle = Bundle().apply {
            putString("word_list", engine.currentWordList.id)
            putInt("word_count", inputWords.size)
        }
        Firebase.analytics.logEvent("check_words", wordCheckBundle)
    }

    /**
     * Returns true only when a plain-text ACTION_SEND with non-null EXTRA_TEXT was checked;
     * settings are refreshed first so normalization uses the preferred word list.
     */
    private fun handleSendIntent(): Boolean {
        refreshSettings()

        val action = intent?.action
        if (Intent.ACTION_SEND == action && "text/plain" == intent?.type) {
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            if (text != null) {
                binding.wordsInput.setText(engine.currentWordList.normalize(text))
                clearSpans()
                checkWords()
                return true
            }
        }
        return false
    }

    /**
     * Builds a styled copy of the word (italic when style is nonzero, always coloured) and hands
     * it to SpanUtils.replace with the word bounded by \b; the word is placed into the pattern
     * unescaped, which is fine only because callers pass A–Z words.
     */
    private fun highlightWord(input: CharSequence, word: String,
                              color: Int, style: Int): CharSequence {
        val len = word.length
        val spannable = SpannableString(word)
        if (style != 0) {
            spannable.setSpan(StyleSpan(style), 0, len, 0)
        }

        spannable.setSpan(ForegroundColorSpan(color), 0, len, 0)

        val pattern = "\\b$word\\b"
        return SpanUtils.replace(input, pattern, spannable)
    }

    /**
     * The engine must be fetched before anything else here; with no stored dictionary a picker
     * that cannot be cancelled forces a choice.
     */
    private fun setupViews() {
        engine = AnagramChecker.getInstance(this)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.app_title)

        loading = false

        binding.dictionaryButton.setOnClickListener(dictionaryClickListener)
        binding.checkButton.setOnClickListener(checkClickListener)
        binding.clearButton.setOnClickListener(clearClickListener)
        binding.definitionButton.setOnClickListener(definitionClickListener)

        binding.wordsInput.setSingleLine(false)

        // AllCaps upper-cases typed and pasted letters to match the A–Z filter in checkWords.
        val filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        binding.wordsInput.filters = filters
        binding.wordsInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Edits that replace zero or one character, i.e. typing or a one-character delete,
                // remove highlights so stale colours do not spread to new text.
                if (before == 0 || before == 1) {
                    clearSpans()
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Any change hides the portrait result and disables the definition button until
                // the next check.
                updateOrientationViews()
            }
        })

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        var dict = prefs.getString("Dictionary", "")

        // A renamed id is only written back here; refreshSettings applies it when it reads the
        // preference.
        if (dict.isNullOrBlank()) {
            showDictionaryPicker(false)
        } else {
            // Map old dictionaries to their newer editions
            dict = when (dict) {
                "OWL3" -> "OWL4"
                "OSPD5" -> "OSPD6"
                else -> dict
            }

            if (dict != prefs.getString("Dictionary", "")) {
                prefs.edit { putString("Dictionary", dict) }
            }
        }

        updateOrientationViews()
    }

    /**
     * Runs before super.onCreate. With no stored language, the device language's first two letters
     * are used if they appear in R.array.languages, else "en"; e.g. a device language missing from
     * the array yields "en". The choice is stored, so later launches skip this lookup.
     */
    private fun loadLanguage() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        language = prefs.getString("Language", "")!!

        val deviceLanguage = Locale.getDefault().language
        val deviceLang = deviceLanguage.substring(0, 2)

        if (language.isEmpty()) {
            val languages = resources.getStringArray(R.array.languages)
            val langList = languages.toList()
            val languageIndex = langList.indexOf(deviceLang)
            val languageCode = if (languageIndex > -1) langList[languageIndex] else "en"

            language = languageCode
            prefs.edit { putString("Language", language) }
        }

        applyLanguage(language)

        // Log user properties for analytics
        Firebase.analytics.setUserProperty("display_language", language)
        // Pairs display and device language, e.g. "en/fr".
        Firebase.analytics.setUserProperty("disp_sys_language", "$language/$deviceLang")
    }

    /**
     * Fetch and activation run asynchronously; only exceptions thrown synchronously reach the
     * catch, and openDefinition reads whatever values are active at that time.
     */
    private fun initRemoteConfig() {
        try {
            val remoteConfig = Firebase.remoteConfig

            val builder = FirebaseRemoteConfigSettings.Builder()
            configureRemoteSettings(builder)
            remoteConfig.setConfigSettingsAsync(builder.build())

            remoteConfig.fetchAndActivate()
        } catch (e: Exception) {
            Log.w(TAG, "Initialize Firebase Remote Config failed.")
            e.printStackTrace()
        }
    }

    private fun configureRemoteSettings(builder: FirebaseRemoteConfigSettings.Builder) {
        // Limits fetches to once per hour.
        builder.setMinimumFetchIntervalInSeconds(3600)

        Log.d(TAG, "Min fetch interval: " + builder.minimumFetchIntervalInSeconds)
    }

    private val isLandscape: Boolean
        get() {
            val config = this.resources.configuration
            return config.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

    /**
     * Called from onResume and handleSendIntent; the dictionary falls back to the loader's default
     * list id.
     */
    private fun refreshSettings() {
        val language = this.getStringPreference("Language", "")
        if (this.language != language) {
            this.language = language
            applyLanguage(language)
        }

        var dictionary = this.getStringPreference("Dictionary",
                engine.wordListLoader
                        .defaultWordList.id)
        setDictionary(dictionary)

        highlightUnaccepted = this.getBooleanPreference("HighlightUnaccepted", true)
        // Must follow setDictionary so it reflects the newly selected list.
        definitionMissing = !engine.currentWordList.hasDefinition

        allowDefinition = this.getBooleanPreference("AllowDefinition", true)
        binding.definitionButton.visibility =
            if (definitionMissing || !allowDefinition) View.GONE else View.VISIBLE
    }

    /**
     * In highlight mode exactly one accepted word opens directly, even if more words were typed;
     * without highlighting a single input word opens directly; otherwise several input words show
     * a picker, and anything else does nothing.
     */
    private fun onDefinitionClick(v: View) {
        if (highlightUnaccepted && validWords.size == 1) {
            openDefinition(validWords[0])
        } else if (!highlightUnaccepted && inputWords.size == 1) {
            openDefinition(inputWords[0])
        } else if (inputWords.size > 1) {
            showWordPicker()
        }
    }

    private fun onDictionaryClick(v: View) {
        showDictionaryPicker(true)
    }

    /**
     * Only the listed upper-case accented letters are mapped; any other character passes through
     * unchanged.
     */
    private fun stripAccents(input: String): String {
        return buildString {
            for (ch in input) {
                val mapped = accentMap[ch]
                append(mapped ?: ch)
            }
        }
    }

    /**
     * When not cancellable (first run) nothing is preselected (-1) and the dialog stays until a
     * list is chosen; the choice is saved and then applied.
     */
    private fun showDictionaryPicker(cancellable: Boolean) {
        val selected = if (cancellable) engine.currentWordList.index else -1
        val dialog = MaterialDialog(this)
        dialog.cancelable(cancellable)
        dialog.title(R.string.dictionaries)
        dialog.listItemsSingleChoice(
            items = engine.wordListLoader.wordNames.toList(),
            initialSelection = selected
        ) { dialog, index, _ ->
            val wordList = engine.wordListLoader.getWordList(index)
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            prefs.edit { putString("Dictionary", wordList.id) }

            setDictionary(wordList.id)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showWordPicker() {
        // Highlight mode offers only accepted words; otherwise every input word, duplicates
        // included.
        val words = if (highlightUnaccepted) validWords else inputWords
        val dialog = MaterialDialog(this)
        dialog.title(R.string.view_definitions)
        // Without waiting for a positive button, tapping an item opens its definition at once.
        dialog.listItemsSingleChoice(items = words, waitForPositiveButton = false) { _, _, text ->
            openDefinition(text.toString())
        }
        dialog.show()
    }

    /**
     * The label and analytics property are read back from the engine after setWordList.
     */
    private fun setDictionary(id: String) {
        engine.setWordList(id)
        binding.dictionaryName.text = engine.currentWordList.displayName

        Firebase.analytics.setUserProperty("active_word_list", engine.currentWordList.id)
    }

    /**
     * Applies app-wide through AppCompatDelegate; a changed locale can recreate running
     * activities.
     */
    private fun applyLanguage(language: String) {
        AppCompatDelegate.setApplicationLocales(
            LocaleListCompat.forLanguageTags(language)
        )
    }

    /**
     * Runs on every onCreate, including recreation; buyers see the upgrade dialog, others are sent
     * to the store.
     */
    private fun showUpgradeDialog() {
        val helper = PurchaseHelper.from(this)
        if (helper.isPurchased) {
            helper.upgradeDialog.show()
        } else {
            asAppStoreHelper().openStore()
        }
    }

    /**
     * The API URL and key are pushed from remote config before each launch, so the latest
     * activated values are used.
     */
    private fun openDefinition(word: String) {
        val intent = Intent(this, DefinitionActivity::class.java)
        intent.putExtra("word", word)
        intent.putExtra("scrabble_mode", true)
        intent.putExtra("lang", engine.currentWordList.language)
        DefinitionActivity.setApiUrl(Firebase.remoteConfig.getString("word_api_url"))
        DefinitionActivity.setApiKey(Firebase.remoteConfig.getString("word_api_key"))
        startActivityLogged(this, intent)
    }

    private fun onCheckClick(v: View) {
        checkWords()
    }

    private fun onClearClick(v: View) {
        binding.wordsInput.setText("")
    }

    private fun clearSpans() {
        val t = binding.wordsInput.text
        val cs = t.getSpans(0, t.length, CharacterStyle::class.java)
        for (c in cs) t.removeSpan(c)
    }

    public override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)

        // Checks the orientation of the screen. The resources already hold the new configuration,
        // so the orientation seen last is compared.
        val currentOrientation = orientation
        val newOrientation = configuration.orientation
        orientation = newOrientation
        if (currentOrientation != newOrientation) {
            onOrientationChanged(newOrientation)
        }
    }

    /**
     * The locale is set before super.onCreate so the first inflation already uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        loadLanguage()
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(this, backCallback)
        setContentView(binding.root)

        // Initialize RemoteConfig
        initRemoteConfig()

        setupViews()
        // Records the starting orientation so the first configuration change compares against it.
        orientation = resources.configuration.orientation
        updateOrientationViews()

        showUpgradeDialog()
        // A recreated screen keeps the words it had, so the shared text is checked only once.
        intentHandled = savedInstanceState?.getBoolean("IntentHandled") == true || handleSendIntent()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)

        // The rate item is hidden when the store helper reports rating as unavailable.
        if (!asAppStoreHelper().isRatingAvailable()) {
            val ri = menu.findItem(R.id.menu_rate)
            ri?.isVisible = false
        }

        return true
    }

    /**
     * Always returns true, so every item, including unknown ones, counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_info -> PurchaseHelper.from(this).infoDialog.show()
            R.id.menu_dictionary -> showDictionaryPicker(true)
            R.id.menu_rate -> asAppStoreHelper().openRating()
            R.id.menu_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivityLogged(this, intent)
            }
            R.id.menu_close -> finish()
            else -> { }
        }
        return true
    }

    /**
     * Runs after onCreate and restores the list and the plain text without spans; a missing
     * Dictionary key makes !! throw, which is only logged and skips the later values.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        try {
            setDictionary(savedInstanceState.getString("Dictionary")!!)
            binding.wordsInput.setText(savedInstanceState.getString("Words"))
            intentHandled = savedInstanceState.getBoolean("IntentHandled")
        } catch (e: Exception) {
            Log.e(TAG, "RestoreInstanceState: " + e.message)
        }
    }

    public override fun onResume() {
        super.onResume()

        refreshSettings()
    }

    /**
     * Values are written before super; a failure is logged and keeps only what was already
     * written.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        try {
            savedInstanceState.putString("Dictionary", engine.currentWordList.id)
            savedInstanceState.putString("Words", binding.wordsInput.text.toString())
            savedInstanceState.putBoolean("IntentHandled", intentHandled)
            super.onSaveInstanceState(savedInstanceState)
        } catch (e: Exception) {
            Log.e(TAG, "SaveInstanceState: " + e.message)
        }
    }

    public override fun onStart() {
        super.onStart()
    }

    public override fun onStop() {
        super.onStop()
    }

    companion object {
        private const val TAG = "Anagram"
        /**
         * Also treats commas as separators, so "CAT,DOG" yields two words.
         */
        private val whitespacePattern = Pattern.compile("[\\s,]+")
        private val accentMap = mapOf(
            'É' to 'E',
            'È' to 'E',
            'Ê' to 'E',
            'Ë' to 'E',
            'À' to 'A',
            'Â' to 'A',
            'Ä' to 'A',
            'Ù' to 'U',
            'Û' to 'U',
            'Ü' to 'U',
            'Ô' to 'O',
            'Ö' to 'O',
            'Î' to 'I',
            'Ï' to 'I',
            'Ç' to 'C'
        )

        @JvmStatic
        fun startActivityLogged(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")

            if (intent == null) {
                return
            }

            context.startActivity(intent)
        }
    }
}
