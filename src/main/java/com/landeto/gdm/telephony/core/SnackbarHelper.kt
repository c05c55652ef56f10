package com.landeto.gdm.telephony.core

import android.view.View
import com.google.android.material.snackbar.Snackbar
import log.Logs

/**
 * Helper class for showing Snackbars.
 */
open class SnackbarHelper constructor() {


    companion object {

        /**
         * createInstance must run first, or getSharedInstance throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: SnackbarHelper

        private val logger = Logs.getLogger(SnackbarHelper::class.java)

        /**
         * @return the instance object, never null
         */
        @JvmStatic
        fun getSharedInstance(): SnackbarHelper {
            return instance
        }

        /**
         * Use this method for initializing or reinitializing the instance object.
         */
        @JvmStatic
        fun createInstance() {
            // Each call replaces the shared instance; holders of the old one keep it.
            instance = SnackbarHelper()
        }

    }

    fun showSnackbar(message: String, rootView: View) {
        logger.debug("displaying snackbar with message: $message")
        // Snackbar.make needs a view attached to a window so it can find a parent.
        val snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
        snackbar.show()
    }

}
