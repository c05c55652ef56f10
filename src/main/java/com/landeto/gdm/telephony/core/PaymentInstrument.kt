/*
 * Holds a payment instrument's descriptive fields. Every field defaults to empty or false.
 */
package com.landeto.gdm.telephony.core

class PaymentInstrument(
    val category: String = "",
    val subCategory: String = "",
    val friendlyName: String = "",
    val expiration: String = "",
    val userSuppliedFriendlyName: Boolean = false,
    val paymentInstrumentUri: String = "",
)
