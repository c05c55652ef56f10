/*
 * Posts an app-launch timing event to New Relic, labelled with the screen the launch landed on.
 * The event is tied to an interaction id held in this object, so newInteractionId must run before
 * postAppLaunch. Without an id, postAppLaunch only logs a warning and sends nothing.
 * clearInteractionId resets the id to null.
 */
package com.landeto.gdm.telephony.core

import android.app.Activity
import com.landeto.gdm.telephony.ui.ContentActivity
import com.landeto.gdm.telephony.ui.carousel.CarouselActivity
import com.landeto.gdm.telephony.ui.onboarding.OnBoardingActivity
import com.landeto.gdm.telephony.ui.timeline.TimelineDetailActivity
import log.Logs
import java.util.UUID

object AppLaunchNewRelicHelper {
    private val logger = Logs.getLogger(AppLaunchNewRelicHelper::class.java);
    private var interactionId: String? = null
    /**
     * Known activities map to fixed labels; any other activity is labelled with its simple class
     * name.
     */
    private fun getScreenName(activity: Activity): String {
        return when (activity) {
            is CarouselActivity -> "benefitTour"
            is ContentActivity -> "tabBar"
            is TimelineDetailActivity -> "timelineThread"
            is OnBoardingActivity -> "onboarding"
            else -> activity.javaClass.simpleName
        }
    }

    fun postAppLaunch(startTimeInMillis: Long,
                      endTimeInMillis: Long,
                      warm: Boolean,
                      firstRun: Boolean,
                      activity: Activity) {

        // Despite the name, this holds the start time in milliseconds, unchanged.
        val startTimeSec = startTimeInMillis
        val timeInMillis = endTimeInMillis - startTimeInMillis
        // Copied to a local so the null check smart-casts; the var itself could change between
        // check and use.
        val interactionId1 = interactionId
        if (interactionId1 != null) {
            // The time taken is sent in seconds: start 1000 and end 3500 give 2500 ms, sent as
            // 2.5.
            val eventAtts = hashMapOf(
                    AttributeKey.START_TIME.key to startTimeSec,
                    AttributeKey.TIME_TAKEN.key to timeInMillis.toDouble() / 1000,
                    AttributeKey.INTERACTION_ID.key to interactionId1,
                    AttributeKey.IN_MEM.key to warm,
                    AttributeKey.NEW_INSTALL.key to firstRun,
                    AttributeKey.LOCATION.key to getScreenName(activity)
            )

            logger.verbose("posting to appLaunch, new relic eventAtts: $eventAtts")
            NewRelicEventLogger.recordEvent(TelephonyEvent.APP_LAUNCH.eventName, eventAtts)
        } else {
            logger.warn("No interactionId set when calling appReady!")
        }
    }

    fun clearInteractionId() {
        interactionId = null
    }

    fun newInteractionId() {
        interactionId = UUID.randomUUID().toString()
    }
}
