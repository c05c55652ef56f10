package app;

import com.landeto.gdm.smartline.R;

/** Layout ids of the profile, sign-in and subscribe dialogs. */
public final class Layouts {

    public static final int dialog_add_profile = R.layout.dialog_add_profile;
    public static final int dialog_password = R.layout.dialog_password;
    public static final int dialog_sign_in = R.layout.dialog_sign_in;
    public static final int dialog_subscribe = R.layout.dialog_subscribe;
}
