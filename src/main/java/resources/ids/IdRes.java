/*
 * Collects the view ids that the sign-in, fingerprint and TOTP screens look up. Each one is copied
 * from the generated R class under a name without the auth_ prefix, so screen code refers to these
 * constants rather than to R directly.
 */
package resources.ids;

import com.landeto.gdm.smartline.R;

/** View ids of the sign-in, fingerprint and TOTP screens. */
public final class IdRes {

    /**
     * R ids are numbers fixed by the resource build, so these values are only meaningful for view
     * lookups within that build, not as stored identifiers.
     */
    public static final int checkBoxLabel = R.id.auth_check_box_label;
    public static final int createAccountButton = R.id.auth_create_account_button;
    public static final int createAccountProgress = R.id.auth_create_account_progress;
    public static final int createAccountSection = R.id.auth_create_account_section;
    public static final int emailField = R.id.auth_email_field;
    /**
     * A camelCase name maps to its id by adding auth_ and switching to snake_case; for example,
     * fingerprintButton maps to auth_fingerprint_button. A renamed view in a layout needs its
     * constant here changed to match.
     */
    public static final int fingerprintButton = R.id.auth_fingerprint_button;
    public static final int fingerprintIcon = R.id.auth_fingerprint_icon;
    public static final int fingerprintMessage = R.id.auth_fingerprint_message;
    public static final int fingerprintTitle = R.id.auth_fingerprint_title;
    public static final int footer = R.id.auth_footer;
    public static final int forgotLinks = R.id.auth_forgot_links;
    public static final int fragmentContainer = R.id.auth_fragment_container;
    public static final int headerText = R.id.auth_header_text;
    public static final int legalLinks = R.id.auth_legal_links;
    public static final int logo = R.id.auth_logo;
    public static final int membershipContainer = R.id.auth_membership_container;
    public static final int passwordField = R.id.auth_password_field;
    public static final int pinField = R.id.auth_pin_field;
    public static final int pinLabel = R.id.auth_pin_label;
    public static final int pinSubText = R.id.auth_pin_sub_text;
    public static final int progressBar = R.id.auth_progress_bar;
    public static final int rememberCheckBox = R.id.auth_remember_check_box;
    public static final int signInButton = R.id.auth_sign_in_button;
    public static final int signInProgress = R.id.auth_sign_in_progress;
    public static final int submitButton = R.id.auth_submit_button;
    public static final int subtitle = R.id.auth_subtitle;
    public static final int tcContainer = R.id.auth_tc_container;
    public static final int termsContainer = R.id.auth_terms_container;
    public static final int title = R.id.auth_title;
    public static final int toolbar = R.id.auth_toolbar;
    /**
     * The TOTP names already use the resource's snake_case, so totp_code is auth_totp_code with
     * only the prefix dropped.
     */
    public static final int totp_code = R.id.auth_totp_code;
    public static final int totp_copy = R.id.auth_totp_copy;
    public static final int totp_customer_name = R.id.auth_totp_customer_name;
    public static final int totp_delete_radio = R.id.auth_totp_delete_radio;
    public static final int totp_progress = R.id.auth_totp_progress;
    public static final int totp_shopper_id = R.id.auth_totp_shopper_id;
    public static final int usernameField = R.id.auth_username_field;
}
