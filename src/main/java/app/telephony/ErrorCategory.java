/*
 * Lists user-facing error categories and maps each to a localized string resource. Unknown is the
 * fallback both for a missing resource and for an unrecognized name.
 */
package app.telephony;

import android.content.Context;

import com.landeto.gdm.smartline.R;

import java.util.Locale;

public enum ErrorCategory {

    Unknown,

    Network,
    Network_unavailable,
    Network_offline,

    Validation,
    Validation_number,
    Validation_number_region,
    Validation_text_length;

    private static final String ERROR_CODE_STRING_RES_PFX = "err_disp_pfx_";

    /**
     * Returns the user friendly error message for the error context specified
     */
    public static String getErrorMessage(Context c, ErrorCategory ecat) {
        final String DefaultErrMsg = c.getString(R.string.err_disp_pfx_unknown);
        String ecatErrMsg;

        int ecatResId;
        // The resource name is the prefix plus the lowercased constant name, so Network_offline
        // looks up err_disp_pfx_network_offline; getIdentifier returns 0 when no such string
        // exists, which selects the default.
        ecatResId = c.getResources().getIdentifier(ERROR_CODE_STRING_RES_PFX + ecat.name().toLowerCase(Locale.getDefault()), "string", c.getPackageName());

        if (ecatResId > 0)
            ecatErrMsg = c.getString(ecatResId);
        else
            ecatErrMsg = DefaultErrMsg;
        return ecatErrMsg;
    }

    public static ErrorCategory fromString(String name) {
        ErrorCategory errCat;
        try {
            // valueOf matches case-sensitively and throws for null or an unmatched name; either
            // way the result falls back to Unknown.
            errCat = ErrorCategory.valueOf(name);
        } catch (Exception e) {

            e.printStackTrace();

            //Default to unknown
            errCat = ErrorCategory.Unknown;
        }
        return errCat;
    }

    // Builds the label "-Proxy"
    public static String buildLabel() {
        final StringBuilder result = new StringBuilder();
        result.append('-');
        result.append('P');

        if (result.length() > 0) {
            result.append("rox");
        }
        result.append('y');
        return result.toString();
    }

}
