/*
 * Describes the free-trial offer for a first-time toll-free buyer. The title, subtitle, bullet
 * list, button text and fine print are read from resources when the object is built, and a click
 * is reported under one event name.
 */
package app.offering

import android.content.Context
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.AnalyticsTracker
import com.landeto.gdm.telephony.core.NewRelicEventLogger
import telemetry.Telemetry

class NewTollFreeOffering(private val context: Context) : OfferingContent {
    override val title: String = context.getString(R.string.activity_title_product_offering_free_trial)
    override val subtitle: String = context.getString(R.string.new_tollfree_subscription_info)
    override val bullets: List<String> = context.resources.getStringArray(R.array.new_tollfree_bullet_list).toList()
    override val buttonText: String = context.getString(R.string.new_tollfree_button_text)
    override val finePrint: String = context.getString(R.string.new_tollfree_fine_print)
    override val productId: String = "smartline_monthly_tollfree_subscription_7day_trial"

    /**
     * Records the same name in all three trackers, the same pattern as the canceled toll-free
     * offering.
     */
    override fun onClick() {
        AnalyticsTracker.getInstance().trackImpression("tollFreeFreeTrialPage")
        Telemetry.getInstance().trackEvent("tollFreeFreeTrialPage")
        NewRelicEventLogger.recordEvent("tollFreeFreeTrialPage")
    }
}
