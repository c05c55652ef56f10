/*
 * Short aliases of dialog string resources. Each constant holds the id of the R.string entry with
 * the same name plus a dialog_ prefix, so Strings.sign_in is R.string.dialog_sign_in and
 * Strings.exit_title is R.string.dialog_exit_title.
 */
package app;

import com.landeto.gdm.smartline.R;

/** String ids of the profile, sign-in and subscribe dialogs. */
public final class Strings {

    /**
     * These are resource ids, not text, so resolve them through a Context or Resources before
     * showing or comparing them.
     */
    public static final int add_profile = R.string.dialog_add_profile;
    public static final int add_profile_title = R.string.dialog_add_profile_title;
    public static final int cancel = R.string.dialog_cancel;
    public static final int code_sent = R.string.dialog_code_sent;
    public static final int exit = R.string.dialog_exit;
    public static final int exit_title = R.string.dialog_exit_title;
    public static final int invalid_phone = R.string.dialog_invalid_phone;
    public static final int password_label = R.string.dialog_password_label;
    public static final int password_title = R.string.dialog_password_title;
    public static final int phone_label = R.string.dialog_phone_label;
    public static final int profile_added = R.string.dialog_profile_added;
    public static final int sign_in = R.string.dialog_sign_in;
    public static final int sign_in_failed = R.string.dialog_sign_in_failed;
    public static final int sign_in_title = R.string.dialog_sign_in_title;
    public static final int stay = R.string.dialog_stay;
    public static final int subscribe = R.string.dialog_subscribe;
    public static final int subscribe_cancel = R.string.dialog_subscribe_cancel;
    public static final int subscribe_title = R.string.dialog_subscribe_title;
}
