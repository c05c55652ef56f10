/*
 * Holds the transfer token string read from the reply's data object.
 */
package com.landeto.gdm.telephony.networking.request

data class TransferToken(val key: String)
