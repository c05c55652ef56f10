package com.landeto.gdm.auth.persistence;

import io.realm.annotations.RealmModule;

/**
 * The Realm module of the sign-in library: its stored accounts and TOTP secrets.
 */
@RealmModule(library = true, classes = {GdmAuthRealmAccount.class, GdmAuthRealmTotpSecret.class})
public class GdmAuthRealmModule {
}
