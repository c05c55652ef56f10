/*
 * Gson model of the transfer-token reply, mapping the JSON data, code, message, status and type
 * fields; transferToken is nullable, so readers must handle a missing data object.
 */
package com.landeto.gdm.telephony.networking.request

import com.google.gson.annotations.SerializedName

data class TransferTokenResponse(
    @field:SerializedName("data") val transferToken: TransferToken?,
    @field:SerializedName("code") val code: Int,
    @field:SerializedName("message") val message: String? = null,
    @field:SerializedName("status") val status: Int? = 0,
    @field:SerializedName("type") val type: String? = null
)
