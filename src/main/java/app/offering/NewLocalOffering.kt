/*
 * Describes the free-trial offer for a first-time local-number buyer. Its texts are loaded from
 * resources at construction, and a click is reported to two trackers.
 */
package app.offering

import android.content.Context
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.AnalyticsTracker
import telemetry.Telemetry

class NewLocalOffering(private val context: Context): OfferingContent {
    override val title: String = context.getString(R.string.activity_title_product_offering_free_trial)
    override val subtitle: String = context.getString(R.string.new_local_subscription_info)
    override val bullets: List<String> = context.resources.getStringArray(R.array.new_local_bullet_list).toList()
    override val buttonText: String = context.getString(R.string.new_local_button_text)
    override val finePrint: String = ""
    override val productId: String = "smartline_monthly_999_subscription_7day_trial"

    /**
     * Unlike the toll-free offerings, the impression and the telemetry event use different names
     * here, and the event logger is not called.
     */
    override fun onClick() {
        AnalyticsTracker.getInstance().trackImpression("planDetails")
        Telemetry.getInstance().trackEvent("freeTrial")
    }
}
