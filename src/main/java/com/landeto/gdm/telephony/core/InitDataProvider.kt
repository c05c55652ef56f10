/*
 * Loads InitData once, when the object is first used, by parsing the Android init-data JSON from
 * FeatureFlags with Gson. If fetching or parsing throws, it uses hard-coded values instead.
 */
package com.landeto.gdm.telephony.core

import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import log.Logs

@Instrumented
object InitDataProvider {

    private val logger = Logs.getLogger(InitDataProvider::class.java)

    val initData: InitData

    init {
        initData = try {
            GsonInstrumentation.fromJson(
                Gson(),
                FeatureFlags.getInstance().getInitDataForAndroid().get() as String?,
                InitData::class.java
            )
        } catch (e: Exception) {
            logger.debug("Exception in processing initdata from LD/parse, fetching init data from hard coded values")
            // The fallback pattern accepts exactly six digits; \$ escapes the Kotlin string
            // template.
            InitData("^[0-9]{6}\$", "74")
        }
    }
}
