/*
 * Tracks which purchased skus auto-renew and owns the Play Billing client. The shared instance
 * exists only after reset(). initialize must run before billingClient is read, and updatePurchases
 * or addPurchase fill the per-sku map that hasPurchases checks.
 */
package billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import log.Logs

open class BillingManager {
    private var connected: Boolean = false
    private val purchaseStates = HashMap<String, Boolean>()

    lateinit var billingClient: BillingClient
        private set

    /**
     * True if any stored sku is auto-renewing; an empty map gives false.
     */
    fun hasPurchases(): Boolean = purchaseStates.values.any { it }

    /**
     * A code of 0 counts as connected, and any other value as disconnected.
     */
    fun setConnected(connected: Int) {
        this.connected = connected == 0
    }

    // Remembers the state of the first purchased sku that was requested; otherwise forgets all states.
    fun updatePurchases(billingResult: BillingResult, purchasesList: MutableList<Purchase>, params: SkuDetailsParams) {
        if (!params.skusList.isEmpty() && billingResult.responseCode == 0 &&
            !purchasesList.isEmpty()
        ) {
            for (purchase in purchasesList) {
                purchase.skus.firstOrNull { params.skusList.contains(it) }?.let {
                    purchaseStates[it] = purchase.isAutoRenewing

                    // Returning here skips the clear below, so entries from earlier calls stay.
                    // For example, skusList [a, b] with purchases [[c], [b, a]] stores only b.
                    return
                }
            }
        }

        purchaseStates.clear()
    }

    fun firstPurchase(data: List<Purchase>): Purchase {
        // Throws NoSuchElementException when the list is empty.
        return data.first()
    }

    fun addPurchase(purchaseData: Purchase) {
        purchaseStates[purchaseData.skus.first()] = purchaseData.isAutoRenewing
    }

    open fun initialize(
        context: Context,
        listener: PurchasesUpdatedListener,
        clientStateListener: BillingClientStateListener
    ) {
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(listener)
            .build()

        billingClient.startConnection(clientStateListener)
    }

    companion object {
        private val logger = Logs.getLogger(BillingManager::class.java)

        /**
         * Reading instance before reset() throws UninitializedPropertyAccessException. Each reset
         * replaces it with a fresh, empty manager.
         */
        lateinit var instance: BillingManager
            private set

        @JvmStatic
        fun reset() {
            instance = BillingManager()
        }
    }
}
