/*
 * Formats phone numbers with Android's PhoneNumberUtils for one country, read once from the
 * default locale when the class loads; an empty or null country falls back to US.
 */
package app.contacts2;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import java.util.Locale;

public class PhoneNumberFormatter {
    private static String defaultCountry;

    static {
        String country = Locale.getDefault().getCountry();
        defaultCountry = country;
        if (country == null || country.isEmpty())
            defaultCountry = "US";
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String formatPhoneNumber(String unformattedPhone) {
        return PhoneNumberUtils.formatNumber(unformattedPhone, defaultCountry);
    }
}
