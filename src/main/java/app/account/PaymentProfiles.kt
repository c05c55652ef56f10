/*
 * Gson fills this record from JSON keys of the same names. Any absent text key stays null, and an
 * absent userSuppliedFriendlyName stays false.
 */
package app.account

import com.google.gson.annotations.SerializedName

data class PaymentProfiles(
	@SerializedName("category") val category: String? = null,
	@SerializedName("subCategory") val subCategory: String? = null,
	@SerializedName("friendlyName") val friendlyName: String? = null,
	@SerializedName("expiration") val expiration: String? = null,
	@SerializedName("paymentInstrumentUri") val paymentInstrumentUri: String? = null,
	@SerializedName("userSuppliedFriendlyName") val userSuppliedFriendlyName: Boolean = false
)
