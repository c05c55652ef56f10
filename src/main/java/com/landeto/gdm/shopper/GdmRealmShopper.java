/*
 * Realm-persisted shopper record, keyed by shopperId. Package-private static helpers list all
 * shoppers, find one by id and delete one. getCurrent resolves the record whose id matches the
 * shopper id in the current session's token. Writes run inside explicit Realm transactions on the
 * passed handle.
 */
package com.landeto.gdm.shopper;

import android.util.Log;

import app.realm2.RealmHandle;

import com.landeto.gdm.auth.persistence.AccountStore;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.util.List;

public class GdmRealmShopper extends RealmObject {

    static List<GdmRealmShopper> all(RealmHandle realm) {
        return realm.findAll(GdmRealmShopper.class);
    }

    static void delete(RealmHandle realm, String shopperId) {
        RealmObject toDelete = get(realm, shopperId);
        // Deleting an id with no stored record does nothing and opens no transaction.
        if (toDelete == null) return;
        realm.beginTransaction();
        try {
            toDelete.deleteFromRealm();
            realm.commitTransaction();
        } catch (RealmException e) {
            Log.e("gdm-android-shopper", "Failed to delete shopper!", e);
            // Cancelling keeps a failed delete from leaving the transaction open; the failure is
            // only logged and the caller is not told.
            realm.cancelTransaction();
        }
    }

    static GdmRealmShopper get(RealmHandle realm, String shopperId) {
        // Matches on the primary-key field, so at most one record can match; no match gives null.
        return realm.where(GdmRealmShopper.class)
                .equalTo("shopperId", shopperId)
                .findFirst();
    }

    static GdmRealmShopper getCurrent(RealmHandle realm) {
        // Returns null when nobody is signed in, and also when the session's shopper has no stored
        // record.
        if (AccountStore.getInstance().getCurrentSession() == null) return null;
        return get(realm, AccountStore.getInstance().getCurrentSession().getToken().getShopperId());
    }

    static GdmRealmShopper save(RealmHandle realm, ShopperData shopper) {
        realm.beginTransaction();
        throw null;
    }

    /**
     * Primary key: Realm keeps one record per shopperId.
     */
    @PrimaryKey
    private String shopperId;

    private String email;

    private String username;

    private String customerNumber;

    private String currency;

    private String callInPin;

    public String getCallInPin() {
        return callInPin;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getShopperId() {
        return shopperId;
    }

    public String getUsername() {
        return username;
    }

    public void setCallInPin(String callInPin) {
        this.callInPin = callInPin;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setShopperId(String shopperId) {
        this.shopperId = shopperId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
