/*
 * Sends user identity, exceptions, log lines and boolean custom keys to Firebase Crashlytics
 * through a singleton. reset() creates the instance and registers it with the account lifecycle
 * and feature flag registries. getInstance() returns null until reset() has run, and each reset
 * replaces the previous instance. The user id is the selected account's phone number, and it is
 * refreshed on demand or on logout and system-number selection events.
 */
package com.landeto.gdm.telephony.core

import app.account.AuthEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import log.LoggerFactory
import model.ModelUpdateEvent
import java.util.Locale

open class CrashlyticsHelper private constructor() {

    companion object {
        /**
         * Stays null until reset() runs, so callers of getInstance() must handle null.
         */
        private var instance: CrashlyticsHelper? = null

        private val logger = LoggerFactory.getLogger(CrashlyticsHelper::class.java)

        @JvmStatic
        fun getInstance(): CrashlyticsHelper? {
            return instance
        }

        @JvmStatic
        fun reset() {
            instance = CrashlyticsHelper()
            logger.verbose("init CrashlyticsHelper")
            ClientRegistry.getAccountLifecycle().register(getInstance()!!)
            ClientRegistry.getFeatureFlags().register(getInstance()!!)
        }
    }

    fun getCurrentUserId(): String {
        // Falls back to "unknown" when there is no selected account or it has no phone number.
        return SelectedAccountManager.getInstance().selectedAccount?.phoneNumber ?: "unknown"
    }

    fun updateUserId() {
        val phoneNumber = getCurrentUserId()
        FirebaseCrashlytics.getInstance().setUserId(phoneNumber)
    }

    fun recordException(e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    fun logWarn(tag: String, msg: String) {
        logger.warn("logWarnProd($tag) $msg")
        val prodEnv = "prodEnv"
        if (prodEnv.lowercase(Locale.getDefault()).contains("prod")) {
            FirebaseCrashlytics.getInstance().log(msg)
        }
    }

    fun setCustomKey(key: String?, value: Boolean) {
        // A key of "crash" becomes "LD:crash". A null key becomes "LD:null".
        val keyName = "LD:$key"
        FirebaseCrashlytics.getInstance().setCustomKey(keyName, value)
    }

    fun onEvent(event: AuthEvent) {
        // Auth events of any other type leave the Crashlytics user id unchanged.
        when (event.eventType) {
            AuthEvent.AuthEventType.Logout,
            AuthEvent.AuthEventType.SelectedSystemNumber -> {
                val phoneNumber = getCurrentUserId()
                logger.verbose("CrashlyticsHelper setting userID: $phoneNumber")
                FirebaseCrashlytics.getInstance().setUserId(phoneNumber)
            }
            else -> {}
        }
    }

    fun onEvent(event: ModelUpdateEvent) {
        throw NullPointerException()
    }

}
