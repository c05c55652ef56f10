/*
 * Verifies an SMS confirmation code for a phone sign-up and drives an attached SmsCodeView through
 * the outcome. submitToken builds a verify request from the normalized number, the code and the
 * authUid from the earlier phone response, and queues it on ApiClient. On success it parses the
 * reply, stores its JWT as the account token and tells the view to finish. On failure, or on any
 * exception while storing, the view shows the error, re-enables input and shows the resend link.
 * Replies that arrive once the view is inactive are dropped.
 */
package signup.sms;

import com.landeto.gdm.auth.core.GdmAuthSsoToken;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.CrashlyticsHelper;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.telephony.core.VerificationManager;
import com.landeto.gdm.telephony.ui.BasePresenter;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import app.account.AuthByPhoneResponse;
import app.contacts2.PhoneUtils;
import app.request.SmsCodeVerifyRequest;
import app.util2.StringUtils;

import networking.ApiClient;

import log.Logger2;
import log.Logs;

import com.google.gson.Gson;

import networking.request.HttpResponse;
import networking.request.ResponseListener;

import telemetry.Telemetry;

public class SmsCodePresenter extends BasePresenter<SmsCodeView> {

    private Logger2 logger = Logs.getLogger(CreateAccountByPhoneFragment.class);
    private AnalyticsTracker analytics = AnalyticsTracker.getInstance();

    /**
     * Does nothing when no phone response is held or the code is null or empty. The fragment calls
     * this on each accepted code edit and on the keyboard's send or done action.
     */
    public void submitToken(final AuthByPhoneResponse response, String token, final String phoneNumber) {
        if (response != null && !StringUtils.isNullOrEmpty(token)) {
            analytics.startTiming(NavigationPath.SmsAuthentication_EnterYourEmail);

            // The view enters its validating state before the request, so input stays disabled
            // until a callback re-enables it.
            view.showValidating();
            view.hideResendLink();
            view.dismissNotice();

            final SmsCodeVerifyRequest req = new SmsCodeVerifyRequest(VerificationManager
                    .getInstance()
                    .normalizePhoneNumber(phoneNumber), token, response.getAuthUid());

            final ResponseListener resListener = new ResponseListener() {
                public void onFailure(HttpResponse response) {
                    // isActive keeps callbacks from touching a fragment detached while the request
                    // was in flight.
                    if (((SmsCodeView) SmsCodePresenter.this.view).isActive()) {
                        Telemetry.getInstance().trackEventWithSubtype("accountCreation", "InvalidCode");
                        logger.warn("token failure " + response.getBody());
                        SmsCodePresenter.this.view.showError(response);
                        SmsCodePresenter.this.view.enableInput();
                        SmsCodePresenter.this.view.showResendLink();
                    }
                }

                public void onSuccess(HttpResponse callback) {
                    if (((SmsCodeView) SmsCodePresenter.this.view).isActive()) {
                        Telemetry.getInstance().trackEventWithSubtype("accountCreation", "ValidCode");
                        final Gson gson = PhoneUtils.gson;
                        final String body = callback.getBody();
                        final AuthByPhoneResponse tokenResponse = (AuthByPhoneResponse) (!(gson instanceof Gson)
                                ? gson.fromJson(body, AuthByPhoneResponse.class)
                                : GsonInstrumentation.fromJson(gson, body, AuthByPhoneResponse.class));
                        // From here on, any exception, including a null parse result or an
                        // unparsable JWT, takes the same error path as a failed request.
                        try {
                            SmsCodePresenter.this.view.onTokenConfirmed();

                            AppPreferences.getInstance()
                                    .setAuthByPhoneData(tokenResponse);

                            AppPreferences.getInstance()
                                    .setSignInPhoneNumber(phoneNumber);

                            GdmAuthSsoToken authToken = GdmAuthSsoToken.fromJwtString(tokenResponse.getJwt());

                            AccountStore.getInstance().saveToken(authToken, "", true);
                            tokenResponse.setAuthUid(response.getAuthUid());

                            AnalyticsTracker.getInstance().trackAction("SMSAuth.enterSMSCode");
                            // finish is reached only after both preferences and the token have
                            // been saved.
                            SmsCodePresenter.this.view.finish();
                        } catch (Exception e) {
                            CrashlyticsHelper.getInstance().
                                    logWarn(this.getClass().getSimpleName(),
                                            "Got successful response, but unable to set new user session.  e=" + e);
                            logger.warn("tokenResponse: " + tokenResponse);
                            SmsCodePresenter.this.view.showError(callback);
                            SmsCodePresenter.this.view.enableInput();
                            SmsCodePresenter.this.view.showResendLink();
                        }
                    }
                }
            };

            // Counted once per submitted code before the request is sent. InvalidCode or ValidCode
            // follows in the callbacks.
            Telemetry.getInstance().trackEventWithSubtype("accountCreation", "EnterCode");

            final String url = "validate-sms-token" + token;

            ApiClient.getInstance().enqueue(url, req, resListener);

        }
    }

}
