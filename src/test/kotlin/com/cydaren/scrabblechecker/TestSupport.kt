package com.cydaren.scrabblechecker

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.Menu
import androidx.appcompat.widget.Toolbar
import org.robolectric.android.controller.ActivityController
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

val app: MainApplication
    get() = RuntimeEnvironment.getApplication() as MainApplication

val prefs
    get() = PreferenceManager.getDefaultSharedPreferences(app)

/** Plays the remote config console: these values and no others. */
fun remoteConfig(vararg values: Pair<String, Any>) = Firebase.remoteConfig.setDefaultsAsync(mapOf(*values))

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts the launcher activity with the dictionary stored, so no picker opens. */
fun launchController(dictionary: String? = "OWL4", intent: Intent? = null): ActivityController<WordChecker> {
    if (dictionary != null) prefs.edit().putString("Dictionary", dictionary).commit()
    return Robolectric.buildActivity(WordChecker::class.java, intent).setup().also { idle() }
}

fun launch(dictionary: String? = "OWL4", intent: Intent? = null): WordChecker = launchController(dictionary, intent).get()

/** The activities started since the last call, oldest first. */
fun startedIntents(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()

/** Lets an activity of another app answer the intents that the filter matches. */
fun installActivity(packageName: String, filter: IntentFilter) {
    val component = ComponentName(packageName, "$packageName.Main")
    shadowOf(app.packageManager).addActivityIfNotPresent(component)
    shadowOf(app.packageManager).addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
}

/** The menu as the toolbar shows it. */
fun WordChecker.menu(): Menu = requireViewById<Toolbar>(R.id.toolbar).menu.also { invalidateOptionsMenu(); idle() }

fun latestMaterialDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

/** The message of the latest dialog, as the screen shows it. */
fun latestDialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

/** Clicks the item at index in the list of the latest MaterialDialog. */
fun pickInDialog(index: Int) {
    val list: RecyclerView = latestMaterialDialog().getRecyclerView()
    list.measure(0, 0)
    list.layout(0, 0, 1000, 2000)
    list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    idle()
}

/** Types the words and presses Check. */
fun WordChecker.check(words: String) {
    requireViewById<EditText>(R.id.wordsInput).setText(words)
    requireViewById<View>(R.id.checkButton).performClick()
    idle()
}

/** Checks the words and presses Definition: the definition screen that it opens. */
fun lookUp(words: String, dictionary: String = "OWL4"): Intent {
    val activity = launch(dictionary)
    activity.check(words)
    startedIntents()
    activity.requireViewById<View>(R.id.definitionButton).performClick()
    return startedIntents().single()
}

fun WordChecker.text(id: Int) = requireViewById<TextView>(id).text.toString()
