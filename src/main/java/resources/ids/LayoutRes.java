/*
 * Maps short names to the auth_ layout resources of the sign-in, create-user, fingerprint and TOTP
 * screens, so callers inflate these screens through these constants instead of through R.
 */
package resources.ids;

import com.landeto.gdm.smartline.R;

/**
 * Layout ids of the sign-in, create-user, fingerprint and TOTP screens.
 */
public final class LayoutRes {

    public static final int createUser = R.layout.auth_create_user;
    public static final int fingerprintDialog = R.layout.auth_fingerprint_dialog;
    public static final int fragmentSignIn = R.layout.auth_fragment_sign_in;
    public static final int signInActivity = R.layout.auth_sign_in_activity;
    public static final int totp_secret_content = R.layout.auth_totp_secret_content;
    public static final int totp_secret_item = R.layout.auth_totp_secret_item;
}
