/*
 * Realm model for one signed-in account, keyed by shopper id, with static helpers that run reads
 * and write transactions on a handle the caller opens and closes. Writes begin a transaction,
 * change rows and commit, or log and cancel on a caught exception; the save variants return the
 * row, or null on failure. The current flag marks the active account: makeCurrentInTransaction
 * clears it on every flagged row before setting it on the chosen one, leaving that row the only
 * one flagged.
 */
package com.landeto.gdm.auth.persistence;

import android.util.Log;

import com.landeto.gdm.auth.core.GdmAuthSsoToken;

import app.realm2.RealmHandle;
import app.realm2.ResultList;
import auth.sso2.JwtToken;
import auth.sso2.UserProfile;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.List;

public class GdmAuthRealmAccount extends RealmObject {
    @PrimaryKey
    @Required
    private String shopperId;

    private String userName;

    /**
     * Raw JWT string; AuthSession parses it back into a GdmAuthSsoToken.
     */
    private String jwt;

    /**
     * Raw info token string, parsed by UserProfile.parse when an AuthSession is built.
     */
    private String infoToken;

    private boolean current;

    static List<GdmAuthRealmAccount> all(RealmHandle realm) {
        return realm.findAll(GdmAuthRealmAccount.class);
    }

    static void delete(RealmHandle realm, String shopperId) {
        // The lookup runs after the transaction begins, so finding and deleting see the same
        // state; a RealmException is logged and the transaction cancelled, leaving the row in
        // place.
        realm.beginTransaction();
        GdmAuthRealmAccount token = get(realm, shopperId);
        try {
            token.deleteFromRealm();
            realm.commitTransaction();
        } catch (RealmException ex) {
            Log.e("gdm-android-auth", "Failed to delete token", ex);
            realm.cancelTransaction();
        }
    }

    /**
     * An exact match: an id "12" does not match a row "123". It returns the
     * first hit, or null.
     */
    static GdmAuthRealmAccount get(RealmHandle realm, String shopperId) {
        return (GdmAuthRealmAccount) realm.where(GdmAuthRealmAccount.class).anyOf("shopperId", new String[]{shopperId}).findFirst();
    }

    static GdmAuthRealmAccount getCurrent(RealmHandle realm) {
        // First row flagged current, or null when none is, which AccountStore turns into a null
        // session.
        return (GdmAuthRealmAccount) realm.where(GdmAuthRealmAccount.class).equalTo("current", true).findFirst();
    }

    /**
     * Clearing the other flags and setting this one happen in one transaction, so a failure rolls
     * back both.
     */
    static void makeCurrent(RealmHandle realm, final String shopperId) {
        GdmAuthRealmAccount account = get(realm, shopperId);
        realm.beginTransaction();

        try {
            makeCurrentInTransaction(realm, account);
            realm.commitTransaction();
        } catch (RealmException ex) {
            Log.e("gdm-android-auth", "Failed to makeCurrent!", ex);
            realm.cancelTransaction();
        }
    }

    /**
     * Must run inside an open transaction; it neither begins nor commits one.
     */
    private static void makeCurrentInTransaction(RealmHandle realm, GdmAuthRealmAccount account) throws RealmException {
        ResultList accounts = realm.where(GdmAuthRealmAccount.class)
                .equalTo("current", true)
                .findAll();

        // Copy first so clearing the flag does not disturb the live query result
        ArrayList<GdmAuthRealmAccount> data = new ArrayList<GdmAuthRealmAccount>(accounts);
        for (GdmAuthRealmAccount other : data) {
            other.setCurrent(false);
        }
        // Set after the loop, so an account that was already current is cleared by the loop and
        // then flagged again here, ending up current.
        account.setCurrent(true);
    }

    /**
     * Upsert by the token's shopper id: an existing row is updated in place, otherwise a new row
     * is created with that key.
     */
    static GdmAuthRealmAccount save(RealmHandle realm, GdmAuthSsoToken token, String info, boolean makeCurrent) {
        realm.beginTransaction();

        try {
            GdmAuthRealmAccount account = get(realm, token.getShopperId());

            if (account == null) {
                account = realm.createObjectWithKey(GdmAuthRealmAccount.class, token.getShopperId());
            }

            // The info string is parsed only to copy the user name, and the unparsed string is
            // what gets stored. A parse error reaches the catch below, which takes any Exception,
            // so it also cancels the transaction and returns null.
            UserProfile infoObj = UserProfile.parse(info);
            account.setUserName(infoObj.getUserName());
            account.setJwt(token.getJwt());
            account.setInfoToken(info);
            if (makeCurrent) {
                makeCurrentInTransaction(realm, account);
            }
            realm.commitTransaction();
            return account;
        } catch (Exception ex) {
            Log.e("gdm-android-auth", "Failed to save token!", ex);
            realm.cancelTransaction();
        }

        return null;
    }

    /**
     * Same upsert as the other save, but the user name comes from the token's account name instead
     * of parsing info, and only RealmException is caught.
     */
    static GdmAuthRealmAccount save(RealmHandle realm, JwtToken token, String info, boolean makeCurrent) {
        realm.beginTransaction();

        try {
            // Rows are keyed by the token's shopper id, which deleteAccount looks them up by.
            String shopperId = GdmAuthSsoToken.fromJwtString(token.getJwt()).getShopperId();
            GdmAuthRealmAccount account = get(realm, shopperId);

            if (account == null) {
                account = realm.createObjectWithKey(GdmAuthRealmAccount.class, shopperId);
            }

            account.setUserName(token.getAccountName());
            account.setJwt(token.getJwt());
            account.setInfoToken(info);
            if (makeCurrent) {
                makeCurrentInTransaction(realm, account);
            }
            realm.commitTransaction();
            return account;
        } catch (RealmException ex) {
            Log.e("gdm-android-auth", "failed to save token!", ex);
            realm.cancelTransaction();
        }

        return null;
    }

    public GdmAuthRealmAccount() {
    }

    public String getInfoToken() {
        return infoToken;
    }

    public String getJwt() {
        return jwt;
    }

    public String getShopperId() {
        return shopperId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setInfoToken(String infoToken) {
        this.infoToken = infoToken;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public void setShopperId(String shopperId) {
        this.shopperId = shopperId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
