package com.landeto.gdm.telephony.core

/**
 * Start-up values read from the "init-data-for-android" feature flag (JSON parsed by Gson), or the
 * hard-coded defaults of InitDataProvider. Only the verification code pattern is read by the app.
 */
data class InitData(val codeVerificationRegex: String, val version: String)
