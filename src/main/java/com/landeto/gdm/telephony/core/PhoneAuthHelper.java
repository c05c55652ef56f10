/*
 * Decides whether the stored phone-based login belongs to the current signed-in session. It
 * decodes the stored phone JWT and compares its shopper id with the one in the current session's
 * token. A missing response or session, or any exception while decoding or comparing, gives false.
 */
package com.landeto.gdm.telephony.core;

import com.landeto.gdm.auth.core.GdmAuthSsoToken;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.AuthSession;

import app.account.AuthByPhoneResponse;
import log.Logger2;
import log.LoggerFactory;

public class PhoneAuthHelper {
    private static PhoneAuthHelper instance = null;
    private Logger2 logger = LoggerFactory.getLogger(PhoneAuthHelper.class);
    /**
     * Both singletons are read once, when init constructs this helper.
     */
    private AppPreferences settings = AppPreferences.getInstance();
    private AccountStore authStore = AccountStore.getInstance();

    public static PhoneAuthHelper getInstance() {
        return instance;
    }

    public static void init() {
        instance = new PhoneAuthHelper();
    }

    public Boolean hasPhoneAuth() {
        AuthByPhoneResponse authByPhoneResponse = settings.getAuthByPhoneData();
        AuthSession authSession = authStore.getCurrentSession();

        if (authByPhoneResponse != null && authSession != null) {
            try {
                GdmAuthSsoToken phoneToken = GdmAuthSsoToken.fromJwtString(authByPhoneResponse.getJwt());
                // A null shopper id in the phone token throws here, is caught and logged, and the
                // result is false.
                return phoneToken.getShopperId().equals(authSession.getToken().getShopperId());
            } catch (Exception ex) {
                logger.error("hasPhoneAuth: " + ex.getMessage());
            }
        }

        return false;
    }
}
