/*
 * Plain copy of a stored TOTP secret row, taken while the Realm handle is open so it stays usable
 * after the handle is closed.
 */
package com.landeto.gdm.auth.persistence;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

import totp.TotpSecretKey;

public class TotpSecretData {
    /**
     * Set only by the constructor; no setters exist.
     */
    private String firstName, lastName, secret, shopperId, username;

    public static TotpSecretData fromRealm(GdmAuthRealmTotpSecret secret) {
        // Any failure reading the row's fields is rethrown as GdmAuthRuntimeException with the
        // cause kept.
        try {
            return new TotpSecretData(secret.getShopperId(), secret.getFirstName(), secret.getLastName(), secret.getUsername(), secret.getSecret());
        } catch (Exception e) {
            throw new GdmAuthRuntimeException("Failed to read secret and associated data from realm.", e);
        }
    }

    private TotpSecretData(String shopperId, String firstName, String lastName, String username, String secret) {
        this.shopperId = shopperId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.secret = secret;
    }

    public TotpSecretKey toSecretKey() {
        // Wraps the stored secret string in a new TotpSecretKey on each call.
        return new TotpSecretKey(getSecret());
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
}
