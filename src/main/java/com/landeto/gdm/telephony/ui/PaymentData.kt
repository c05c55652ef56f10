/*
 * Immutable row model for one payment method shown by PaymentMethodAdapter.
 */
package com.landeto.gdm.telephony.ui

data class PaymentData(
    val title: String,
    val expiration: String,
    val isCreditCard: Boolean,
    val paymentUri: String
)
