package com.landeto.gdm.telephony.core

import ezvcard.VCard
import app.contacts2.PhoneUtils

object VCardDisplayNameResolver {
    @JvmStatic
    var instance: VCardDisplayNameResolver = this
        private set

    /**
     * Turns an empty collection into null so the chain falls through to the next fallback.
     */
    private fun <E, T : Collection<E>?> T?.nonEmptyOrNull(): T? = this?.takeIf { it.isNotEmpty() }

    /**
     * Picks the first non-blank of formatted name, organization, first phone, and first email,
     * else defaultDisplayText. For example, a card with only an email gets that email.
     */
    fun getDisplayName(card: VCard, defaultDisplayText: String): String {
        val formattedName = card.formattedName?.value?.trim()
        val organizationName = card.organization?.values?.nonEmptyOrNull()?.firstOrNull()?.trim()
        // The phone text is not trimmed like the others, but a blank one still counts as missing
        // below.
        val phoneNumber = card.telephoneNumbers?.nonEmptyOrNull()?.firstOrNull()?.text
        val email = card.emails?.nonEmptyOrNull()?.firstOrNull()?.value?.trim()
        // Iterate down this list and try to get the best display name we can for this card
        return when {
            !formattedName.isNullOrBlank() -> {
                // If the card has a formatted name, use that
                formattedName
            }
            !organizationName.isNullOrBlank() -> {
                // If there's no formatted name, but the card has an organization name, use that
                organizationName
            }
            !phoneNumber.isNullOrBlank() -> {
                // If there's no name or org name, we look for any phone number we can find & use that
                PhoneUtils.formatUsNumber(phoneNumber)
            }
            !email.isNullOrBlank() -> {
                // If there's no name, org name, or phone number, we check for any email we can find & use that
                email
            }
            else -> {
                // If nothing is found in the card, we give it the default display name
                defaultDisplayText
            }
        }
    }
}
