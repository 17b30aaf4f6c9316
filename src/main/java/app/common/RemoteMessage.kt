/*
 * Describes an in-app message read from remote config JSON, with an optional action that can be
 * launched as an Intent. loadConfig reads the named Firebase Remote Config string, skips blank
 * values and "{}", and passes on only messages whose text is not blank and whose type is not
 * "none". launchAction builds an Intent from the action's fields and starts it if some activity
 * resolves it. Otherwise, when a package name is set, it tries the store page for that package.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@kotlinx.serialization.Serializable
@SerialName("com.example.utils.RemoteMessage")
data class RemoteMessage(
    val text: String = "",
    val type: String = "info",
    val icon: String = "",
    val action: MsgAction? = null,
) {
    companion object {

        /**
         * Keys in the JSON that this class does not declare are skipped instead of causing an
         * error; missing fields take the defaults above.
         */
        private val json = Json { ignoreUnknownKeys = true }

        fun parse(data: String): RemoteMessage {
            Log.d("RemoteMessage", data)
            // Malformed JSON throws a SerializationException, which neither this method nor
            // loadConfig catches.
            return json.decodeFromString(data)
        }

        fun loadConfig(configName: String, onLoaded: (RemoteMessage) -> Unit) {
            // Reads only the value that is already active; nothing here fetches new config.
            val data = Firebase.remoteConfig.getString(configName)
            if (!data.isBlank() && data != "{}") {
                val msg = RemoteMessage.parse(data)
                // A message with text but type "none" is still dropped, so onLoaded is not called
                // for it.
                if (!msg.text.isBlank() && msg.type != "none") {
                    onLoaded(msg)
                }
            }
        }

        fun launchAction(context: Context, msgAction: MsgAction, configure: ((Intent) -> Unit)?) {
            val intent = Intent().apply {
                // For example, an intentAction of "view" becomes "android.intent.action.VIEW".
                action = "android.intent.action.${msgAction.intentAction.uppercase(Locale.ROOT)}"
                if (!msgAction.packageName.isBlank())
                    `package` = msgAction.packageName
                if (!msgAction.intentType.isBlank()) {
                    type = msgAction.intentType
                }
                // Unlike the blank checks above, this tests only the length, so a URI made of
                // spaces is still parsed.
                if (msgAction.intentUri.length > 0) {
                    data = Uri.parse(msgAction.intentUri)
                }
                msgAction.intentExtras?.forEach { (key, value) ->
                    putExtra(key, value)
                }
                // configure runs last, so it can override any field set above.
                configure?.invoke(this)
            }
            // Resolving first avoids the ActivityNotFoundException that startActivity throws when
            // no activity matches.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else if (!msgAction.packageName.isBlank()) {
                // fall back to the store page of the target package
                val marketIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=${msgAction.packageName}")
                )
                // If the store page cannot be resolved either, nothing is launched and no error is
                // raised.
                if (marketIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(marketIntent)
                }
            }
        }

        private const val SAMPLE_JSON = """{
    "text": "Switch to new Word Expert App",
    "type": "info",
    "icon": ""
    "action": {
        "text": "Switch",
        "package_name": "com.example.scrabbleexpert.free",
        "intent_action": "view",
        "intent_uri": ""
    }
}"""

    }

}
