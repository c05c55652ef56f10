package com.landeto.gdm.telephony.core

/**
 * The init data for Android, parsed by Gson from its flag's JSON. The app reads the pattern an SMS
 * verification code must match; dataVersion is the second value it carries.
 */
data class InitData(
    val codeVerificationRegex: String,
    val dataVersion: String
)
