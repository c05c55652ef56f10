/*
 * Gson maps JSON keys AuthenticationId, Jwt and ShopperId onto these fields, and any absent key
 * stays null.
 */
package app.account

import com.google.gson.annotations.SerializedName

data class AuthByPhoneResponse(
	@SerializedName("AuthenticationId") var authUid: String? = null,
	@SerializedName("Jwt") val jwt: String? = null,
	@SerializedName("ShopperId") val shopperId: String? = null
)
