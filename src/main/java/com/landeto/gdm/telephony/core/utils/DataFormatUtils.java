/*
 * Formats phone numbers, durations and dates for display, and holds a shared Gson instance for
 * JSON parsing. Phone text is first reduced by the strip, keypad and last-ten-digit helpers, then
 * formatNumberPattern rewrites the digit groups captured by the precompiled patterns into
 * parenthesised and dashed forms. formatShortNumber and formatPhoneNumber hand the text to the
 * platform formatter before Lollipop and to PhoneNumberFormatter after. The Gson adapters map
 * unknown error names to ErrorCode.Unknown, and they try the inherited DateDeserializer before two
 * fixed SimpleDateFormat patterns.
 */
package com.landeto.gdm.telephony.core.utils;

import android.os.Build;
import android.telephony.PhoneNumberUtils;

import app.base.shared.common.util.ShortCodes;
import log.LoggerFactory;
import log.Logger2;
import com.landeto.gdm.telephony.core.TelephonyLogger;
import com.landeto.gdm.telephony.errors.ErrorCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataFormatUtils {

    private static final Logger2 logger = LoggerFactory.getLogger(DataFormatUtils.class);

    /**
     * Needs three digits and a closing parenthesis, while the opening one is optional: "(415)" and
     * "415)" match, but "415" does not.
     */
    private static final Pattern areaCodePattern         = Pattern.compile("^\\(?([0-9]{3})\\)$");
    /**
     * An area code, an optional separator and one to three more digits, e.g. "415-55" captures
     * "415" and "55".
     */
    private static final Pattern partialAreaCodePattern = Pattern.compile("^\\(?([0-9]{3})\\)?[-. ]?([0-9]{1,3})$");
    /**
     * Matches from 7 to 10 digits: "4155551234" captures 415, 555 and 1234, and "4155551" captures
     * 415, 555 and 1.
     */
    private static final Pattern sevenDigitPattern      = Pattern.compile("^\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{1,4})$");
    /**
     * One leading digit plus ten digits, e.g. "1-415-555-1234" captures 1, 415, 555 and 1234.
     */
    private static final Pattern fullNationalPattern    = Pattern.compile("^([0-9])[-. ]?\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$");
    /**
     * Three to seven plain digits whose first digit is 2 to 9, with no separators.
     */
    private static final Pattern shortCodePattern       = Pattern.compile("^[2-9]\\d{2,6}$");

    /**
     * The same shapes as the national patterns, but with an optional "+" and a single country
     * digit in front; here the area group may hold one to three digits.
     */
    private static final Pattern internationalAreaPattern       = Pattern.compile("^([+])?([0-9])[-. ]?\\(?([0-9]{1,3})\\)$");
    private static final Pattern internationalPartialPattern    = Pattern.compile("^([+])?([0-9])[-. ]?\\(?([0-9]{3})\\)?[-. ]?([0-9]{1,3})$");
    private static final Pattern internationalFullPattern       = Pattern.compile("^([+])?([0-9])[-. ]?\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{1,4})$");

    /**
     * Everything except digits, "*", "#" and "+" counts as non-dialable.
     */
    private static final Pattern nonDialableCharsPattern = Pattern.compile("[^*#0-9+]");
    private static final Pattern nonDigitPattern         = Pattern.compile("[^0-9]");


    /**
     * The date adapter implements both JsonSerializer and JsonDeserializer, so Gson registers it
     * for writing dates as well as reading them.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new SmartlineDateDeserializer())
            .registerTypeAdapter(ErrorCode.class, new ErrorCodesDeserializer())
            .create();

    /**
     * The input must not be null. Example: "1-415-555-12345" becomes "+1-415-555-12345", is
     * stripped to "+141555512345", is cropped to "+14155551234" and is then formatted.
     */
    public static String formatShortNumber(String shortNumber)
    {
        // The added "+" lets the crop below treat a leading 1 as a country code.
        if (shortNumber.startsWith("1")) shortNumber = "+" + shortNumber;
        String tempShortNumber = stripNonDialable(shortNumber);

        // Crop to the country code and 10 digits
        if (tempShortNumber.startsWith("+1") && tempShortNumber.length() > 12) {
            tempShortNumber = tempShortNumber.substring(0, 12);
        } else if (!tempShortNumber.startsWith("+") && tempShortNumber.length() > 10) {
            // A number with "+" and any other country code is not cropped.
            tempShortNumber = tempShortNumber.substring(0, 10);
        }

        String formattedShortNumber = formatPhoneNumber(tempShortNumber);
        // When formatting yields null, the result is the "+"-prefixed text, not the raw argument.
        return formattedShortNumber != null ? formattedShortNumber : shortNumber;
    }

    // Formats a date relative to now: the given label for a date on yesterday's calendar day, the time alone
    // within the last day, otherwise the weekday within a week, the month and day within the year, or the short date
    protected static String formatRelativeDate(String yesterdayLabel, Date now, Date date, boolean includeTime) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(now);
        // The Calendar fields used here are 5 = DAY_OF_MONTH, 6 = DAY_OF_YEAR and 1 = YEAR; going
        // back one day rolls the month and year over when needed.
        yesterday.add(5, -1);
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        long dateMillis = date.getTime();
        // Counts whole 24-hour periods. A future date gives zero or a negative number, so it takes
        // the time-only branch.
        int daysAgo = ((int) Math.floor((now.getTime() - dateMillis) / 86400000L));
        // The caller's label is kept only when the date falls on yesterday's calendar day. At
        // 09:00, a date from 08:00 the previous day still gets the label, not a time.
        if((yesterday.get(6) != dateCalendar.get(6)) || (yesterday.get(1) != dateCalendar.get(1))) {
            if(daysAgo < 1) {
                // Returns at once, so includeTime cannot add a second time. SHORT style gives text
                // such as "3:05 pm".
                return DateFormat.getTimeInstance(3).format(date).toLowerCase(Locale.getDefault());
            }
            else if(daysAgo < 7) {
                // One to six days back gives the weekday name, e.g. "Thursday".
                yesterdayLabel = new SimpleDateFormat("EEEE", Locale.getDefault()).format(dateMillis);
            }
            else {
                Calendar yearCalendar = Calendar.getInstance();
                yearCalendar.setTime(now);
                int currentYear = yearCalendar.get(1);
                yearCalendar.setTime(date);
                // A date in the current year gives "Mar 4"; an older year gives the locale's SHORT
                // date.
                if(currentYear == yearCalendar.get(1)) {
                    yesterdayLabel = new SimpleDateFormat("MMM d", Locale.getDefault()).format(dateMillis);
                }
                else {
                    yesterdayLabel = DateFormat.getDateInstance(3).format(date.getTime());
                }
            }
        }

        if(includeTime) {
            // Example: "Monday 3:05 PM". Unlike the time-only branch, this time is not lowercased.
            yesterdayLabel = yesterdayLabel + " " + new SimpleDateFormat("h:mm a", Locale.getDefault()).format(dateMillis);
        }

        return yesterdayLabel;
    }

    public static String formatPhoneNumber(String phoneNumber) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
            PhoneNumberUtils.formatNumber(phoneNumber) : PhoneNumberFormatter.format(phoneNumber);
    }

    public static String formatDateOnly(String relativeTo, Date date)
    {
        // Uses the current moment as "now"; formatDateTime below differs only by adding the time.
        return formatRelativeDate(relativeTo, Calendar.getInstance().getTime(), date, false);
    }

    public static String formatDateTime(String relativeTo, Date date)
    {
        return formatRelativeDate(relativeTo, Calendar.getInstance().getTime(), date, true);
    }

    /**
     * lastTenDigits returns null below ten digits, and formatDisplayNumber passes null through. So
     * "555-1234" gives false, while "+1 (415) 555-1234", with eleven digits, gives true.
     */
    public static boolean hasTenDigits (String phoneNumber)
    {
        return DataFormatUtils.formatDisplayNumber(lastTenDigits(phoneNumber)) != null;
    }


    /**
     * Maps a JSON string to the ErrorCode constant with exactly that name. Any failure, such as an
     * unmatched name or a non-string element, yields ErrorCode.Unknown instead of stopping the
     * parse.
     */
    private static class ErrorCodesDeserializer implements JsonDeserializer<ErrorCode>
    {
        @Override
        public ErrorCode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            ErrorCode errorCode;
            try
            {
                errorCode = ErrorCode.valueOf(json.getAsString());
            }
            catch (Exception ex)
            {
                errorCode = ErrorCode.Unknown;
            }
            return errorCode;
        }
    }

    private static class SmartlineDateDeserializer extends DateDeserializer implements JsonSerializer<Date>, JsonDeserializer<Date>
    {
        /**
         * SimpleDateFormat keeps mutable parse state and the Gson instance is static, so each
         * thread gets its own formatter. "Z" reads offsets such as "-0500", and Locale.US keeps
         * the digits ASCII.
         */
        ThreadLocal<SimpleDateFormat> offsetFormat = new ThreadLocal<SimpleDateFormat>()
        {
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            }
        };

        /**
         * Reads timestamps that carry no offset as UTC, e.g. "2017-01-01T12:00:00".
         */
        ThreadLocal<SimpleDateFormat> utcFormat = new ThreadLocal<SimpleDateFormat>()
        {
            protected SimpleDateFormat initialValue() {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format;
            }
        };

        private String formatError(JsonElement json, Exception firstExceptionFormatted, Exception secondExceptionFormatted)
        {
            return String.format(Locale.getDefault(), "DateDeserializer failed on %s, plus exceptions %s and %s", json.getAsString(), firstExceptionFormatted, secondExceptionFormatted);
        }

        /**
         * The offset format is tried first because SimpleDateFormat.parse accepts a matching
         * prefix. The UTC format would read "…12:00:00-0500" and silently drop the offset.
         */
        private Date parseWithFallback(JsonElement json)
        {
            Date date = null;

            try
            {
                date = offsetFormat.get().parse(json.getAsString());
            }
            catch (Exception firstExceptionFormatted)
            {
                try
                {
                    date = utcFormat.get().parse(json.getAsString());
                }
                catch (Exception secondExceptionFormatted)
                {
                    // Both parse errors go into the message, so the log and the thrown
                    // JsonParseException show why each format failed.
                    String processingError = formatError(json, firstExceptionFormatted, secondExceptionFormatted);
                    TelephonyLogger.getInstance().logError(getClass().getSimpleName(), processingError);
                    throw new JsonParseException(processingError);
                }
            }

            return date;
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            Date date = null;

            try
            {
                // The inherited parser logs a ParseException and returns null instead of throwing.
                // Only other exceptions reach the catch below.
                date = super.deserialize(json, typeOfT, context);
            }
            catch (Exception ex)
            {
                date = parseWithFallback(json);
            }

            // Handles the null returned by the inherited parser. SimpleDateFormat.parse throws
            // rather than returning null, so the fallback gives a date or throws.
            if (date == null) date = parseWithFallback(json);
            return date;
        }

        @Override
        public JsonElement serialize(Date arg0, Type arg1, JsonSerializationContext arg2)
        {
            // Writes the offset pattern in the default time zone, which the first fallback format
            // can read back.
            return new JsonPrimitive(offsetFormat.get().format(arg0));
        }
    }

    /**
     * Example: "1-800-FLOWERS" becomes the keypad digits "18003569377", which has eleven digits
     * and starts with 1, so it is valid. A ten-digit number is accepted only if it does not start
     * with 1, and short codes are rejected at any length.
     */
    public static boolean isValidUsNumber(final String phoneNumber) {
        boolean isValidUsNumber    = false;
        final String keypadDigits  = toKeypadDigits(phoneNumber);
        final boolean isShortCode  = ShortCodes.isShortCode(keypadDigits);

        if (!isShortCode) {
            if (keypadDigits.length() == 10
                    && !keypadDigits.substring(0, 1).equals("1")
                    && !keypadDigits.substring(0, 2).equals("+1")) {
                // 10 digit case, doesn't start with 1 or +1
                isValidUsNumber = true;
            } else if (keypadDigits.length() == 11 && keypadDigits.substring(0, 1).equals("1")) {
                // 11 digit case, starts with 1
                isValidUsNumber = true;
            } else if (keypadDigits.length() == 12 && keypadDigits.substring(0, 2).equals("+1")) {
                // 12 digit case, starts with +1
                isValidUsNumber = true;
            }
        }

        return isValidUsNumber;
    }

    public static boolean isShortCode(final String phoneNumber) {
        if (phoneNumber == null) return false;
        final Matcher shortCodeMatch = shortCodePattern.matcher(phoneNumber);
        return shortCodeMatch.matches();
    }

    /**
     * Null or empty input gives "". Letters map to their keypad digits, and every other character
     * is dropped.
     */
    public static String toKeypadDigits(final String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return "";
        }

        StringBuilder digits = new StringBuilder();
        int length = phoneNumber.length();
        // Lowercasing first lets one set of cases cover both letter cases.
        String lowerCasePhoneNumber = phoneNumber.toLowerCase(Locale.getDefault());

        for (int i = 0; i < length; i++) {
            char c = lowerCasePhoneNumber.charAt(i);

            switch (c) {
                case 'a': case 'b': case 'c':
                    c = '2'; break;
                case 'd': case 'e': case 'f':
                    c = '3'; break;
                case 'g': case 'h': case 'i':
                    c = '4'; break;
                case 'j': case 'k': case 'l':
                    c = '5'; break;
                case 'm': case 'n': case 'o':
                    c = '6'; break;
                case 'p': case 'q': case 'r': case 's':
                    c = '7'; break;
                case 't': case 'u': case 'v':
                    c = '8'; break;
                case 'w': case 'x': case 'y': case 'z':
                    c = '9'; break;
            }

            // Character.digit returns -1 for separators, so they are skipped. Decimal digits from
            // other scripts are appended as their ASCII value.
            int keypadNumber = Character.digit(c, 10);
            if (keypadNumber != -1) digits.append(keypadNumber);
        }

        return digits.toString();
    }

    /**
     * phoneNumber must not be null, because the matcher cannot be built on null.
     */
    public static String stripNonDialable(String phoneNumber) {
        Matcher nonDialableCharsMatcher = nonDialableCharsPattern.matcher(phoneNumber);
        return nonDialableCharsMatcher.replaceAll("");
    }

    public static String stripNonDigits(String phoneNumber) {
        Matcher nonDigitsMatcher = nonDigitPattern.matcher(phoneNumber);
        return nonDigitsMatcher.replaceAll("");
    }

    public static String normalizeDigits(String phoneNumber) {
        String digitsOnlyPhoneNumber = stripNonDigits(phoneNumber);
        // "+1 (415) 555-1234" gives "4155551234", and "555-1234" gives "5551234".
        return digitsOnlyPhoneNumber.length() >= 10 ? lastTenDigits(phoneNumber) : digitsOnlyPhoneNumber;
    }

    /**
     * Takes a count of seconds: 125 gives "2:05", and 3725 gives 1 hour, 62 % 60 = 2 minutes and 5
     * seconds, so "1:02:05".
     */
    public static String formatDuration(int duration) {
        int hours = duration / (60 * 60);
        if (hours == 0) {
            int minutes = duration / 60;
            minutes %= 60;
            int seconds = duration % 60;
            return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
        }
        int minutes = duration / 60;
        minutes %= 60;
        int seconds = duration % 60;
        return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatDisplayNumber(String phoneNumber) {
        return formatNumberPattern(phoneNumber, false);
    }

    /**
     * Null, or text that no pattern matches, is returned unchanged. Longer patterns are tried
     * first, because a shorter pattern's match would cut the number into the wrong groups.
     */
    public static String formatNumberPattern(String phoneNumber, boolean prefersShortNumbers) {
        String displayNumber = phoneNumber;

        if (phoneNumber != null) {
            if (phoneNumber.startsWith("+")) {
                Matcher matchFullInternational = internationalFullPattern.matcher(phoneNumber);
                Matcher matchPartialInternational = internationalPartialPattern.matcher(phoneNumber);
                Matcher matchAreaInternational = internationalAreaPattern.matcher(phoneNumber);

                if (matchFullInternational.matches()) {
                    // "+14155551234" becomes "+1 (415) 555-1234", and "+1(41)" falls through to
                    // the area pattern and becomes "+1 (41)".
                    displayNumber = matchFullInternational.replaceFirst("$1$2 ($3) $4-$5");
                } else if (matchPartialInternational.matches()) {
                    displayNumber = matchPartialInternational.replaceFirst("$1$2 ($3) $4");
                } else if (matchAreaInternational.matches()) {
                    displayNumber = matchAreaInternational.replaceFirst("$1$2 ($3)");
                }
            } else {
                Matcher matchFullNational = fullNationalPattern.matcher(phoneNumber);
                Matcher matchSevenDigit = sevenDigitPattern.matcher(phoneNumber);
                Matcher matchPartialArea = partialAreaCodePattern.matcher(phoneNumber);
                Matcher matchAreaCode = areaCodePattern.matcher(phoneNumber);
                Matcher matchShortCode = shortCodePattern.matcher(phoneNumber);

                if (matchFullNational.matches()) {
                    // "14155551234" becomes "1 (415) 555-1234".
                    displayNumber = matchFullNational.replaceFirst("$1 ($2) $3-$4");
                } else if (matchSevenDigit.matches()) {
                    // This runs before the short-code check, so "4155551" becomes "(415) 555-1"
                    // even though it also fits the short-code pattern.
                    displayNumber = matchSevenDigit.replaceFirst("($1) $2-$3");
                } else if (prefersShortNumbers || !matchShortCode.matches()) {
                    if (matchPartialArea.matches()) {
                        displayNumber = matchPartialArea.replaceFirst("($1) $2");
                    } else if (matchAreaCode.matches()) {
                        displayNumber = matchAreaCode.replaceFirst("($1)");
                    }
                }
            }
        }

        return displayNumber;
    }

    /**
     * Returns null for null input or fewer than ten digits. "+44 20 7946 0958" strips to
     * "442079460958" and yields "2079460958".
     */
    public static String lastTenDigits(String phoneNumber) {
        String digits = null;

        if (phoneNumber != null) {
            String strippedNumber = stripNonDigits(phoneNumber);

            if (strippedNumber.length() > 10) {
                digits = strippedNumber.substring(strippedNumber.length() - 10, strippedNumber.length());
            } else if (strippedNumber.length() == 10) {
                digits = strippedNumber;
            }
        }

        return digits;
    }

    public static String toE164Number(String phoneNumber) {
        String e164Number = stripNonDialable(phoneNumber);
        if (!e164Number.startsWith("+")) {
            // Not already an international number in E.164 format,
            // so we attempt to add US country code
            if (e164Number.length() == 11 && e164Number.startsWith("1")) {
                // "14155551234" becomes "+14155551234".
                e164Number = "+".concat(e164Number);
            }
            else if (!e164Number.startsWith("+1")) {
                // Any other text without "+" gets "+1" in front with no length check:
                // "415-555-1234" gives "+14155551234", and "555" gives "+1555".
                e164Number = "+1".concat(e164Number);
            }
        }
        return e164Number;
    }

    public static String formatWithoutCountryCode(String phoneNumber) {
        // The input must not be null. "+14155551234" loses its "+1" and becomes "(415) 555-1234",
        // while "+44…" keeps its "+" and goes through the international patterns.
        return DataFormatUtils.formatDisplayNumber(phoneNumber.substring(phoneNumber.startsWith("+1") ? 2 : 0));
    }

}
