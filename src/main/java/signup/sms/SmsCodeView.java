/*
 * Lists the UI operations SmsCodePresenter drives while a code is verified. isActive lets it skip
 * updates once the view is gone.
 */
package signup.sms;

import networking.request.HttpResponse;

public interface SmsCodeView {

    void showError(HttpResponse response);

    void enableInput();

    void onTokenConfirmed();

    void dismissNotice();

    void hideResendLink();

    void finish();

    void showResendLink();

    void showValidating();

    boolean isActive();
}
