/*
 * Gson-mapped subscription details nested inside an account record: term, display price, store and
 * four dates. equals and hashCode use only the term, the price, the free-trial expiry date and the
 * next-payment date, so two instances that differ only in store, trial start or first-payment date
 * compare equal.
 */
package com.landeto.gdm.telephony.entity;

import java.util.Date;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class SubscriptionMetaInfo {

    @SerializedName("SubscriptionTerm")
    private String subscriptionTerm;

    /**
     * Primitive float, so a missing key leaves it at 0.0.
     */
    @SerializedName("SubscriptionDisplayPrice")
    private float subscriptionDisplayPrice;

    @SerializedName("SubscriptionFreeTrialExpireDate")
    private Date subscriptionFreeTrialExpireDate;

    @SerializedName("SubscriptionNextPaymentDate")
    private Date subscriptionNextPaymentDate;

    /**
     * Gson matches the JSON value to a constant by its Java name, not by storeName, and gives null
     * for a value it does not recognise.
     */
    @SerializedName("SubscriptionStore")
    private SubscriptionStore subscriptionStore;

    @SerializedName("SubscriptionFreeTrialStartDate")
    private Date subscriptionFreeTrialStartDate;

    @SerializedName("SubscriptionFirstPaymentDate")
    private Date subscriptionFirstPaymentDate;

    /**
     * storeName is a display label and takes no part in parsing.
     */
    public enum SubscriptionStore {
        GooglePlayStore("Google Play"),
        AppleAppStore("App Store"),
        GoDaddy("GoDaddy");

        private final String storeName;
        SubscriptionStore(String storeName)
        {
            this.storeName = storeName;
        }
        public String getStoreName()
        {
            return storeName;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        SubscriptionMetaInfo that = (SubscriptionMetaInfo) object;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which == does
        // not.
        return Float.compare(that.subscriptionDisplayPrice, subscriptionDisplayPrice) == 0 &&
                Objects.equals(subscriptionTerm, that.subscriptionTerm) &&
                Objects.equals(subscriptionFreeTrialExpireDate, that.subscriptionFreeTrialExpireDate) &&
                Objects.equals(subscriptionNextPaymentDate, that.subscriptionNextPaymentDate);
    }

    public float getSubscriptionDisplayPrice() {
        return subscriptionDisplayPrice;
    }

    public Date getSubscriptionFirstPaymentDate() {
        return subscriptionFirstPaymentDate;
    }

    public Date getSubscriptionFreeTrialExpireDate() {
        return subscriptionFreeTrialExpireDate;
    }

    public Date getSubscriptionFreeTrialStartDate() {
        return subscriptionFreeTrialStartDate;
    }

    public Date getSubscriptionNextPaymentDate() {
        return subscriptionNextPaymentDate;
    }

    public SubscriptionStore getSubscriptionStore() {
        return subscriptionStore;
    }

    public String getSubscriptionTerm() {
        return subscriptionTerm;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the float, and Float.hashCode agrees with Float.compare equality,
        // which keeps hashCode consistent with equals.
        return Objects.hash(subscriptionTerm, subscriptionDisplayPrice, subscriptionFreeTrialExpireDate,
                subscriptionNextPaymentDate);
    }
}
