/*
 * Short aliases of dialog view ids. Each constant is the R.id entry with the same name plus a
 * dialog_ prefix, for findViewById calls on the dialog layouts listed in Layouts.
 */
package app;

import com.landeto.gdm.smartline.R;

/** View ids of the profile, sign-in and subscribe dialogs. */
public final class ViewIds {

    public static final int code_layout = R.id.dialog_code_layout;
    public static final int input = R.id.dialog_input;
    public static final int label = R.id.dialog_label;
    public static final int name = R.id.dialog_name;
    public static final int password = R.id.dialog_password;
    public static final int password_input = R.id.dialog_password_input;
    public static final int phone = R.id.dialog_phone;
    public static final int send_code = R.id.dialog_send_code;
    public static final int sign_in_code = R.id.dialog_sign_in_code;
    public static final int sign_in_password = R.id.dialog_sign_in_password;
    public static final int sign_in_phone = R.id.dialog_sign_in_phone;
}
