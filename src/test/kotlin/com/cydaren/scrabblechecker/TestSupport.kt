package com.cydaren.scrabblechecker

import android.content.Intent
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
fun launch(dictionary: String? = "OWL4", intent: Intent? = null): WordChecker {
    if (dictionary != null) prefs.edit().putString("Dictionary", dictionary).commit()
    return Robolectric.buildActivity(WordChecker::class.java, intent).setup().get().also { idle() }
}

fun latestMaterialDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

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

fun WordChecker.text(id: Int) = requireViewById<TextView>(id).text.toString()
