/*
 * Realm model holding a TOTP secret with the owner's names, keyed by shopper id, plus static
 * helpers for lookup and save on a caller-owned handle. Lookups return the first exact match or
 * null, and save updates an existing row or creates one inside a single transaction.
 */
package com.landeto.gdm.auth.persistence;

import android.util.Log;

import app.realm2.RealmHandle;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmException;

import java.util.List;

public class GdmAuthRealmTotpSecret extends RealmObject {
    @PrimaryKey
    @Required
    private String shopperId;

    private String firstName;

    private String lastName;

    private String username;

    /**
     * Stored as given; TotpSecretData.toSecretKey wraps it in a TotpSecretKey.
     */
    private String secret;

    static List<GdmAuthRealmTotpSecret> all(RealmHandle handle) {
        return handle.where(GdmAuthRealmTotpSecret.class).findAll();
    }

    static GdmAuthRealmTotpSecret getByShopperId(RealmHandle handle, String shopperId) {
        // anyOf with one value acts as an exact match on shopperId; returns the first hit or null.
        return (GdmAuthRealmTotpSecret) handle.where(GdmAuthRealmTotpSecret.class).anyOf("shopperId", new String[]{shopperId}).findFirst();
    }

    static GdmAuthRealmTotpSecret getByUsername(RealmHandle handle, String username) {
        // Same exact match on username; save uses it as a fallback when no row has the shopper id.
        return (GdmAuthRealmTotpSecret) handle.where(GdmAuthRealmTotpSecret.class).anyOf("username", new String[]{username}).findFirst();
    }

    static GdmAuthRealmTotpSecret save(RealmHandle handle, String shopperId, String first, String last, String username, String secret) {
        handle.beginTransaction();

        try {
            GdmAuthRealmTotpSecret totpSecret = getByShopperId(handle, shopperId);
            // Falls back to the username, and the key is never rewritten: with a row (shopperId
            // "A", username "bob"), save("B", ..., "bob", ...) updates row A, and a later
            // getByShopperId("B") still finds nothing.
            if (totpSecret == null) totpSecret = getByUsername(handle, username);

            if (totpSecret == null) {
                // Only reached when neither lookup matched, so the new row's primary key is the
                // given shopperId.
                totpSecret = handle.createObjectWithKey(GdmAuthRealmTotpSecret.class, shopperId);
            }

            totpSecret.setFirstName(first);
            totpSecret.setLastName(last);
            totpSecret.setSecret(secret);
            totpSecret.setUsername(username);
            handle.commitTransaction();

            return totpSecret;
        } catch (RealmException ex) {
            Log.e("gdm-android-auth", "Failed to save secret!", ex);
            handle.cancelTransaction();
        }

        return null;
    }

    public GdmAuthRealmTotpSecret() {
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSecret() {
        return secret;
    }

    public String getShopperId() {
        return shopperId;
    }

    public String getUsername() {
        return username;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setShopperId(String shopperId) {
        this.shopperId = shopperId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
