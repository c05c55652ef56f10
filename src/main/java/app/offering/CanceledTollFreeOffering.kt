/*
 * Supplies the offer screen for a toll-free buyer who has a canceled Google Play subscription. Its
 * texts come from resources when the object is built, and a click is reported to three trackers
 * under one event name.
 */
package app.offering

import android.content.Context
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.AnalyticsTracker
import com.landeto.gdm.telephony.core.NewRelicEventLogger
import telemetry.Telemetry

class CanceledTollFreeOffering(private val context: Context) : OfferingContent {
    override val title: String = context.getString(R.string.activity_title_product_offering_canceled_product)
    override val subtitle: String = context.getString(R.string.canceled_product_subscription_info)
    override val bullets: List<String> = context.resources.getStringArray(R.array.canceled_product_bullet_list).toList()
    override val buttonText: String = context.getString(R.string.canceled_product_tollfree_button_text)
    override val finePrint: String = context.getString(R.string.canceled_product_tollfree_fine_print)
    override val productId: String = "smartline_monthly_tollfree_subscription_7day_trial"

    /**
     * Sends the same event name to the impression tracker, telemetry and the event logger. If the
     * name changes in only one call, the three reports stop matching.
     */
    override fun onClick() {
        AnalyticsTracker.getInstance().trackImpression("tollFreeOfferingCanceledAccount")
        Telemetry.getInstance().trackEvent("tollFreeOfferingCanceledAccount")
        NewRelicEventLogger.recordEvent("tollFreeOfferingCanceledAccount")
    }
}
