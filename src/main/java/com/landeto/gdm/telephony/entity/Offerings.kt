/*
 * Gson wrapper for an offering's current plan, null when absent.
 */
package com.landeto.gdm.telephony.entity

import com.google.gson.annotations.SerializedName

data class Offerings(
    @SerializedName("currentPlan")
    val currentPlan: CurrentPlan? = null
)
