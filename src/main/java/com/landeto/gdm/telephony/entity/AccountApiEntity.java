/*
 * Gson-mapped account record from the API, with each field bound to a JSON key by @SerializedName
 * and a nested SubscriptionMetaInfo. equals and hashCode use the same ten fields, so two instances
 * parsed from identical JSON compare equal and hash alike, provided their SubscriptionMetaInfo
 * values are equal.
 */
package com.landeto.gdm.telephony.entity;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class AccountApiEntity {

    @SerializedName("AccountUid")
    private String accountUid;

    @SerializedName("DefaultPhoneNumber")
    private String smartLinePhoneNumber;

    @SerializedName("ProductName")
    private String productName;

    /**
     * Boxed, unlike the other flags, so a missing IsTollFree key leaves it null and getIsTollFree
     * can return null. The primitive flags default to false instead.
     */
    @SerializedName("IsTollFree")
    private Boolean isTollFree;

    @SerializedName("Cancelled")
    private boolean isCancelled;

    @SerializedName("FreeTrialExpired")
    private boolean isFreeTrialExpired;

    @SerializedName("OnHold")
    private boolean isOnHold;

    @SerializedName("InFreeTrial")
    private boolean inFreeTrial;

    @SerializedName("IsInAppPurchase")
    private boolean isInAppPurchase;

    @SerializedName("SubscriptionMetaInfo")
    private SubscriptionMetaInfo subscriptionMetaInfo;

    public AccountApiEntity(){}
    /**
     * Sets only four fields, leaving the status flags false and subscriptionMetaInfo null.
     * isTollFree is autoboxed here, so it is never null on this path.
     */
    public AccountApiEntity(String accountUid, String number, String productName, boolean isTollFree) {
        this.accountUid = accountUid;
        this.smartLinePhoneNumber = number;
        this.productName = productName;
        this.isTollFree = isTollFree;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        AccountApiEntity that = (AccountApiEntity) object;
        // Objects.equals handles null in the object fields, so two accounts whose isTollFree
        // values are both null count as equal on that field.
        return isCancelled == that.isCancelled &&
                isFreeTrialExpired == that.isFreeTrialExpired &&
                isOnHold == that.isOnHold &&
                inFreeTrial == that.inFreeTrial &&
                isInAppPurchase == that.isInAppPurchase &&
                Objects.equals(accountUid, that.accountUid) &&
                Objects.equals(smartLinePhoneNumber, that.smartLinePhoneNumber) &&
                Objects.equals(productName, that.productName) &&
                Objects.equals(isTollFree, that.isTollFree)&&
                Objects.equals(subscriptionMetaInfo, that.subscriptionMetaInfo);
    }

    public String getAccountUid() {
        return accountUid;
    }

    /**
     * Returns the value mapped from the DefaultPhoneNumber key, which is stored in
     * smartLinePhoneNumber.
     */
    public String getDefaultPhoneNumber() {
        return smartLinePhoneNumber;
    }

    public Boolean getIsTollFree() {
        return isTollFree;
    }

    public String getProductName() {
        return productName;
    }

    public SubscriptionMetaInfo getSubscriptionMetaInfo() {
        return subscriptionMetaInfo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountUid, smartLinePhoneNumber, productName, isTollFree, isCancelled, isFreeTrialExpired,
                isOnHold, inFreeTrial, isInAppPurchase, subscriptionMetaInfo);
    }

    public boolean inFreeTrial() {
        return inFreeTrial;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public boolean isFreeTrialExpired() {
        return isFreeTrialExpired;
    }

    public boolean isInAppPurchase() {
        return isInAppPurchase;
    }

    public boolean isOnHold() {
        return isOnHold;
    }

}
