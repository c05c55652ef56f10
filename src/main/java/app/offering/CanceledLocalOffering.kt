/*
 * Supplies the offer screen for a local-number buyer who has a canceled Google Play subscription.
 * Every text is read from Android resources once, when the object is built, and the class keeps
 * the default click hook, which does nothing.
 */
package app.offering

import android.content.Context
import com.landeto.gdm.smartline.R

class CanceledLocalOffering(private val context: Context) : OfferingContent {
    override val title: String = context.getString(R.string.activity_title_product_offering_canceled_product)
    override val subtitle: String = context.getString(R.string.canceled_product_subscription_info)
    override val bullets: List<String> = context.resources.getStringArray(R.array.canceled_product_bullet_list).toList()
    override val buttonText: String = context.getString(R.string.canceled_product_local_button_text)
    override val finePrint: String = context.getString(R.string.canceled_product_local_fine_print)
    /**
     * This product id is the same one NewLocalOffering uses; only the texts differ.
     */
    override val productId: String = "smartline_monthly_999_subscription_7day_trial"
}
