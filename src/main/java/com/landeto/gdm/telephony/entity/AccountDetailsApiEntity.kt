/*
 * Gson-mapped account details response whose fields stay null when their keys are absent. Its
 * helpers summarise the offerings list: one joins the current plan names, the other counts
 * offerings on an eligible plan.
 */
package com.landeto.gdm.telephony.entity

import com.google.gson.annotations.SerializedName
import app.account.PaymentProfiles

data class AccountDetailsApiEntity(
    @SerializedName("offerings")
    val offerings: List<Offerings>? = null,

    @SerializedName("smartline")
    val smartline: Smartline? = null,

    @SerializedName("isAuthByPhoneUser")
    val isAuthByPhoneUser: Boolean? = null,

    @SerializedName("isInAppPurchase")
    val abpIsInAppPurchase: Boolean? = null,

    @SerializedName("hasPaymentMethodInMigrationDb")
    val hasPaymentMethodInMigrationDb: Boolean? = null,

    @SerializedName("paymentProfiles")
    val paymentProfiles: List<PaymentProfiles>? = null
) {

    fun getAllSubscriptionPlans(): String {

        val localList = offerings
            ?.filter { !it.currentPlan?.planName.isNullOrBlank() }
            ?.mapNotNull { it.currentPlan?.planName }
            ?.toList()

        // Blank names were already filtered out, so plans A and B give "A,B". Null offerings or no
        // named plans give "none", because an empty join is blank.
        return localList
            ?.joinToString(",")
            ?.ifBlank { "none" }
            ?: "none"
    }

    fun getTotalActivatedNumbers(): Int {
        return offerings?.count { offering ->
            val planName = offering.currentPlan?.planName.orEmpty()
            // An offering counts only if its plan name is eligible and its slug is non-blank. Null
            // offerings give 0.
            isNumberPremiumEligibility(planName)
                    && !(offering.currentPlan?.slug.isNullOrBlank())
        } ?: 0
    }

    /**
     * Exact, case-sensitive match on three names. Null or any other name gives false.
     */
    fun isNumberPremiumEligibility(planName: String?): Boolean {
        return when (planName) {
            "Websites + Marketing Commerce" -> true
            "Websites + Marketing Commerce Plus" -> true
            "Websites + Marketing Premium" -> true
            else -> false
        }
    }
}
