/*
 * Describes an authentication error as a Serializable value whose properties map to JSON keys
 * through SerializedName.
 */
package app.auth2

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AuthError(
        @SerializedName("type") val type: String = "",
        @SerializedName("status") val status: Int = 0,
        @SerializedName("code") val code: Int = 0,
        @SerializedName("message") val message: String? = null,
) : Serializable
