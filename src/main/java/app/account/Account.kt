package app.account

import com.landeto.gdm.telephony.entity.SubscriptionMetaInfo.SubscriptionStore
import java.util.Date

/**
 * Every field has a default, so Kotlin also generates a no-argument constructor. The six-argument
 * constructor sets isInAppPurchase, isCancelled and onHold to false. It leaves isReadOnly, the
 * onboarding and a2p statuses, and the auth-by-phone flags at their defaults.
 */
data class Account(
	val uid:                                 String = "",
	var phoneNumber:                         String? = "",
	val productName:                         String? = "",
	val isTollFree:                          Boolean = false,
	val state:                               Boolean = false,
	@JvmField var isInAppPurchase:           Boolean = false,
	@JvmField var isCancelled:               Boolean = false,
	var onHold:                              Boolean = false,
	val inFreeTrial:                         Boolean = false,
	val subscriptionTerm:                    String? = "",
	val subscriptionDisplayPrice:            Double? = null,
	val subscriptionFreeTrialExpireDate:     Date? = null,
	val subscriptionNextPaymentDate:         Date? = null,
	val subscriptionFirstPaymentDate:        Date? = null,
	val subscriptionFreeTrialStartDate:      Date? = null,
	val subscriptionStore:                   SubscriptionStore? = null,
	var isReadOnly:                          Boolean = false,
	var onBoardingStatus:                    String? = "",
	var a2pStatus:                           String? = "",
	var isAuthByPhoneUser:                   Boolean = false,
	var abpIsInAppPurchase:                  Boolean = false,
	var hasPaymentMethodInMigrationDb:       Boolean = false
) {
	// Subscription term, price, dates and store are left null here
	constructor(
		uid: String,
		phoneNumber: String?,
		productName: String?,
		isTollFree: Boolean,
		state: Boolean,
		inFreeTrial: Boolean
	) : this(uid, phoneNumber, productName, isTollFree, state, false, false, false, inFreeTrial, null, null, null, null, null, null, null)

	/** The API names the account's uid accountId in account requests and systemId in the others. */
	val accountId: String get() = uid
	val systemId: String get() = uid

	val onboardingStatus: String? get() = onBoardingStatus

	/** The server's onboarding status: empty before onboarding, "REQUIRED" while owed, "DONE" at the end. */
	val isOnboardingStarted: Boolean get() = !onBoardingStatus.isNullOrEmpty()
	val isOnboardingFinished: Boolean get() = onBoardingStatus == "DONE"
	val isOnboardingRequired: Boolean get() = onBoardingStatus == "REQUIRED"
}
