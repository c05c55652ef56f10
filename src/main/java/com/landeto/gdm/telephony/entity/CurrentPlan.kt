/*
 * Plan details for one offering, filled by Gson from each annotated JSON key. Every field is
 * nullable and defaults to null, and only a2pStatus can be reassigned after parsing.
 */
package com.landeto.gdm.telephony.entity

import com.google.gson.annotations.SerializedName

data class CurrentPlan(
    @SerializedName("businessName")
    val businessName: String? = null,

    @SerializedName("planName")
    val planName: String? = null,

    @SerializedName("brandId")
    val brandId: String? = null,

    @SerializedName("slug")
    val slug: String? = null,

    @SerializedName("readonly")
    val readonly: Boolean? = null,

    @SerializedName("settings_telephony_smartline_onboarding_status")
    val onBoardingStatus: String? = null,

    @SerializedName("settings_a2p_status")
    var a2pStatus: String? = null
)
