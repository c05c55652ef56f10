/*
 * Smartline phone number and plan, parsed by Gson, each nullable.
 */
package com.landeto.gdm.telephony.entity

import com.google.gson.annotations.SerializedName

data class Smartline(
    @SerializedName("phoneNumber")
    val phoneNumber: String? = null,

    @SerializedName("plan")
    val plan: String? = null
)
