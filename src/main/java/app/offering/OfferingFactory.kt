/*
 * Chooses one of four offerings from the chosen number's type and the user's accounts.
 */
package app.offering

import app.account.Account
import android.content.Context
import com.landeto.gdm.telephony.entity.SubscriptionMetaInfo.SubscriptionStore
import numberpicker.NumberPickerItem

class OfferingFactory {
    companion object {
        fun create(chosenNumberItem: NumberPickerItem, accounts: List<Account>, context: Context): OfferingContent {
            val chosenNumberIsTollfree = chosenNumberItem.isTollFree
            // Google Play accounts of the same number type as the chosen one
            val canceledAccounts = accounts.filter {
                it.isCancelled && it.isTollFree == chosenNumberIsTollfree && it.subscriptionStore == SubscriptionStore.GooglePlayStore
            }

            // The order of these checks matters: a matching canceled account wins over the number
            // type. For example, a toll-free number with one canceled toll-free Play account gives
            // CanceledTollFreeOffering, while a toll-free number with only a canceled local
            // account gives NewTollFreeOffering.
            return when {
                canceledAccounts.isNotEmpty() && chosenNumberIsTollfree -> CanceledTollFreeOffering(context)
                canceledAccounts.isNotEmpty() -> CanceledLocalOffering(context)
                chosenNumberIsTollfree -> NewTollFreeOffering(context)
                else -> NewLocalOffering(context)
            }
        }
    }
}
