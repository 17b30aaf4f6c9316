/*
 * A serializable action attached to a message, with snake_case keys for the package and intent
 * fields; intentAction and intentUri have no defaults, so decoding needs both to be present.
 */
package app.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.utils.MsgAction")
data class MsgAction(
    val type: String = "intent",
    val text: String = "",
    @SerialName("package_name")
    val packageName: String = "",
    @SerialName("intent_action")
    val intentAction: String,
    @SerialName("intent_uri")
    val intentUri: String,
    @SerialName("intent_type")
    val intentType: String = "",
    val intentExtras: List<ExtraParam>? = null
)
