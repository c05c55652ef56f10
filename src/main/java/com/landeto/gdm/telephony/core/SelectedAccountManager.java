/*
 * Holds the account the user has selected, backed by the account id in AppPreferences and the
 * accounts stored through AppDBHelper. getSelectedAccount and getSelectedPhoneNumber load it
 * lazily from preferences and the database. The apply methods copy plan and flag values from an
 * account-details response onto the selected account in memory. refreshAccounts converts an
 * accounts response, stores it, may switch the selection and post a SelectedSystemNumber event,
 * and then hands the converted list to a callback.
 */
package com.landeto.gdm.telephony.core;

import com.landeto.gdm.telephony.entity.AccountApiEntity;
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity;
import com.landeto.gdm.telephony.entity.CurrentPlan;
import com.landeto.gdm.telephony.entity.Offerings;

import java.util.ArrayList;
import java.util.List;

import app.account.Account;
import app.account.AuthEvent;
import app.account.PaymentProfiles;
import app.contacts2.PhoneUtils;
import log.Logger2;
import log.Logs;

/**
 * Manager that holds the state for what account the user has selected.
 */
public class SelectedAccountManager {

	private static SelectedAccountManager instance;
	private static final Logger2 logger = Logs.getLogger(SelectedAccountManager.class);

	private Account selectedAccount;

	private SelectedAccountManager() {
	}

	public static SelectedAccountManager getInstance() {
		return instance;
	}

	public static void init() {
		instance = new SelectedAccountManager();
	}

	/**
	 * setSelectedAccount(null) also clears the stored selection in preferences, and the stored
	 * caller is reset as well.
	 */
	public void clear() {
		setSelectedAccount(null);
		AppPreferences.getInstance().setCaller(null);
		selectedAccount = null;
	}

	/**
	 * Matches on phone number, not on uid, and the last matching provisioned account wins; no
	 * match gives null.
	 */
	public Account findAccountByUid(String accountUid) {
		Account account = null;
		for (Account candidate : AppDBHelper.getInstance().getProvisionedAccounts()) {
			if (candidate.getPhoneNumber().equals(accountUid)) {
				account = candidate;
			}
		}
		return account;
	}
	
	/**
	 * An offering counts as the selected account's when its plan slug contains the account's phone
	 * number. Null offerings and plans are skipped, and a later match overwrites an earlier one.
	 */
	public void applyOnBoardingStatus(AccountDetailsApiEntity acctDetailsEntity) {
		if (selectedAccount != null && acctDetailsEntity != null) {
			for (Offerings offering : acctDetailsEntity.getOfferings()) {
				if (offering == null)
					continue;
				
				CurrentPlan plan = offering.getCurrentPlan();				
				if (plan != null &&
						plan.getSlug() != null &&
						plan.getSlug().contains(selectedAccount.getPhoneNumber())) {
					
					selectedAccount.setOnBoardingStatus(plan.getOnBoardingStatus());
				}
			}
		}
	}
	
	/**
	 * Uses the same slug match as applyOnBoardingStatus, but copies the readonly flag instead.
	 */
	public void applyReadonly(AccountDetailsApiEntity acctDetailsEntity) {
		if (selectedAccount != null && acctDetailsEntity != null) {
			
			for (Offerings offering : acctDetailsEntity.getOfferings()) {
				if (offering == null)
					continue;
				
				CurrentPlan plan = offering.getCurrentPlan();				
				if (plan != null &&
						plan.getSlug() != null &&
						plan.getSlug().contains(selectedAccount.getPhoneNumber())) {
					
					selectedAccount.setReadOnly(plan.getReadonly());
				}	
			}		
		}
	}

	/**
	 * Uses the same slug match again, copying the A2P status.
	 */
	public void applyA2pStatus(AccountDetailsApiEntity accountDetailsResp) {
		if (selectedAccount != null && accountDetailsResp != null) {

			for (Offerings offering : accountDetailsResp.getOfferings()) {
				if (offering == null)
					continue;

				CurrentPlan plan = offering.getCurrentPlan();
				if (plan != null &&
						plan.getSlug() != null &&
						plan.getSlug().contains(selectedAccount.getPhoneNumber())) {

					selectedAccount.setA2pStatus(plan.getA2pStatus());
				}
			}
		}
	}

	public void applyAccountFlags(AccountDetailsApiEntity accountDetailsResp) {
		if (selectedAccount != null && accountDetailsResp != null) {

			selectedAccount.setAuthByPhoneUser(accountDetailsResp.isAuthByPhoneUser());
			selectedAccount.setAbpIsInAppPurchase(accountDetailsResp.getAbpIsInAppPurchase());
			selectedAccount.setHasPaymentMethodInMigrationDb(accountDetailsResp.getHasPaymentMethodInMigrationDb());

		}
	}

	/**
	 * Returns an empty list for a null entity or a null profile list; null profiles are skipped.
	 */
	public List<PaymentInstrument> getPaymentProfiles(AccountDetailsApiEntity entity) {
		List<PaymentInstrument> paymentList = new ArrayList<>();

		if (entity != null && entity.getPaymentProfiles() != null) {
			for (PaymentProfiles ccEntity : entity.getPaymentProfiles()) {
				if (ccEntity != null) {
					PaymentInstrument cc = new PaymentInstrument(ccEntity.getCategory(), ccEntity.getSubCategory(), ccEntity.getFriendlyName(),
							ccEntity.getExpiration(), ccEntity.getUserSuppliedFriendlyName(), ccEntity.getPaymentInstrumentUri());
					paymentList.add(cc);
				}
			}
		}

		return paymentList;
	}

	public Account getSelectedAccount() {
		if (selectedAccount == null) {
			loadSelectedAccount();
		}
		return selectedAccount;
	}

	public String getSelectedPhoneNumber() {
		if (selectedAccount == null) {
			loadSelectedAccount();
		}

		String phoneNumber;
		if (selectedAccount != null) {
			// The returned number is the selected account's own phone number.
			logger.verbose("no presentation numbers.. return account phoneNumber for now: " + selectedAccount.getPhoneNumber());
			phoneNumber = selectedAccount.getPhoneNumber();
		} else {
			phoneNumber = null;
		}
		return phoneNumber;
	}

	/**
	 * With no stored account id, the in-memory selection is left as it was.
	 */
	void loadSelectedAccount() {
		String selectedAccountUid = AppPreferences.getInstance().getAcc();
		if (selectedAccountUid != null) {
			selectedAccount = AppDBHelper.getInstance().getAccountByUid(selectedAccountUid);
		}
	}

	/**
	 * An empty result clears the selection in memory and in preferences. A missing stored id
	 * clears it only in memory. Otherwise the last converted account whose uid matches the stored
	 * id becomes the selection, and with no match the previous value stays.
	 */
	public List<Account> updateAccounts(List<AccountApiEntity> accountsResp) {
		List<Account> accounts = toAccounts(accountsResp);

		String currentAccountId = AppPreferences.getInstance().getAcc();

		if (accounts.isEmpty()) {
			logger.warn("No accounts in response");
			setSelectedAccount(null);
		} else if (currentAccountId == null || currentAccountId.isEmpty()) {
			selectedAccount = null;
		} else {
			for (Account account : accounts) {
				if (currentAccountId.equals(account.getUid())) {
					selectedAccount = account;
				}
			}
		}
		return accounts;
	}

	private List<Account> toAccounts(List<AccountApiEntity> accountsResp) {
		List<Account> accounts = new ArrayList<>();
		if (accountsResp != null && accountsResp.size() > 0) {

			for (AccountApiEntity accountResp : accountsResp) {
				// Accounts with subscription metadata get the full constructor, with the default
				// number passed through extractUsNumber. Accounts without it keep the raw default
				// number and get the on-hold flag set afterwards.
				if (accountResp.getSubscriptionMetaInfo() != null) {
					accounts.add(new Account(accountResp.getAccountUid(),
							PhoneUtils.extractUsNumber(accountResp.getDefaultPhoneNumber()),
							accountResp.getProductName(),
							accountResp.getIsTollFree(),
							true,
							accountResp.isInAppPurchase(),
							accountResp.isCancelled(),
							accountResp.isOnHold(),
							accountResp.inFreeTrial(),
							accountResp.getSubscriptionMetaInfo().getSubscriptionTerm(),
							Double.valueOf(accountResp.getSubscriptionMetaInfo().getSubscriptionDisplayPrice()),
							accountResp.getSubscriptionMetaInfo().getSubscriptionFreeTrialExpireDate(),
							accountResp.getSubscriptionMetaInfo().getSubscriptionNextPaymentDate(),
							accountResp.getSubscriptionMetaInfo().getSubscriptionFirstPaymentDate(),
							accountResp.getSubscriptionMetaInfo().getSubscriptionFreeTrialStartDate(),
							accountResp.getSubscriptionMetaInfo().getSubscriptionStore(),
							false,
							"",
							"",
							false,
							false,
							false));

				} else {
					Account account = new Account(accountResp.getAccountUid(),
							accountResp.getDefaultPhoneNumber(),
							accountResp.getProductName(),
							accountResp.getIsTollFree(),
							true,
							accountResp.inFreeTrial());

					account.setOnHold(accountResp.isOnHold());

					accounts.add(account);
				}
			}
		}
		return accounts;
	}

	public void refreshAccounts(List<AccountApiEntity> accountsResp, AccountsCallback accountsCallback, GreetingPlaceholder placeholder) {
		List<Account> accounts = updateAccounts(accountsResp);

		AppDBHelper.getInstance().insertOrUpdateAccounts(accounts);

		// With exactly one provisioned account, that account is selected when nothing is selected
		// or its phone number differs from the selection's.
		if (AppDBHelper.getInstance().getProvisionedAccounts().size() == 1) {
			Account firstProvisionedAccount = AppDBHelper.getInstance().getProvisionedAccounts().get(0);
			Account currentAccount = getSelectedAccount();
			if (currentAccount == null ||
					(firstProvisionedAccount.getPhoneNumber() != null && !firstProvisionedAccount.getPhoneNumber().equals(currentAccount.getPhoneNumber()))) {
				setSelectedAccount(firstProvisionedAccount);
				ClientRegistry.getAccountLifecycle().post(new AuthEvent(AuthEvent.AuthEventType.SelectedSystemNumber));
			}
		}

		String selectedAccountId = AppPreferences.getInstance().getAcc();

		logger.verbose("SELECTED_ACCOUNT: " + selectedAccountId);

		// A stored id that is a US number is looked up by phone number, and the result, even null,
		// replaces the selection.
		if (selectedAccountId != null && PhoneUtils.isUsNumber(selectedAccountId)) {
			Account account = findAccountByUid(selectedAccountId);
			setSelectedAccount(account);
		}

		if (accountsCallback != null) {
			// The callback gets the converted response list, not the provisioned accounts read
			// back from the database.
			accountsCallback.onAccountsLoaded(accounts);
		}
	}

	public void setSelectedAccount(Account account) {
		AppPreferences.getInstance().setSelectedAccount(account);
		selectedAccount = account;
	}

	/**
	 * Acts only when lazy loading also finds nothing; it then picks the first provisioned account
	 * and posts the selection event.
	 */
	public void selectDefaultAccount() {
		if (getSelectedAccount() == null) {
			List<Account> accountList = AppDBHelper.getInstance().getProvisionedAccounts();
			if (accountList.size() > 0) {
				setSelectedAccount(accountList.get(0));
				ClientRegistry.getAccountLifecycle().post(new AuthEvent(AuthEvent.AuthEventType.SelectedSystemNumber));
			}
		}
	}

	public interface AccountsCallback {
		void onAccountsLoaded(List<Account> accounts);
	}

}
