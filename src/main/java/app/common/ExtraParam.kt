/*
 * A serializable name and value string pair, encoded under a fixed serial name.
 */
package app.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.utils.ExtraParam")
data class ExtraParam(
    val name: String,
    val value: String
)
