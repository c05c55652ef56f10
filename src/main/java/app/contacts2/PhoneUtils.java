package app.contacts2;

import com.landeto.gdm.telephony.core.CrashlyticsHelper;
import com.google.gson.JsonParseException;

import app.telephony.ErrorCategory;
import app.util2.StringUtils;
import log.Logger2;
import log.Logs;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * A set of utilities to help deal with phone numbers.
 */
public class PhoneUtils {

    /**
     * A pattern that matches a three digit area code followed by a closing parenthesis, with an
     * optional opening parenthesis.
     */
    private static final Pattern AREA_CODE_PARENS_PATTERN = Pattern.compile("^\\(?([0-9]{3})\\)$");

    /**
     * A pattern that matches an optionally parenthesized three digit area code and up to three
     * remaining digits.
     */
    private static final Pattern PARTIAL_PATTERN = Pattern.compile("^\\(?([0-9]{3})\\)?[-. ]?([0-9]{1,3})$");

    /**
     * A pattern that matches US phone numbers in the format: (xxx) yyy-zzzz. This format is
     * the least dense and is used whenever we can do so.
     */
    private static final Pattern US_PHONE_PATTERN = Pattern.compile("^\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{1,4})$");

    /**
     * A pattern that matches a number in the format k (xxx) yyy-zzzz, where k is a single
     * country code digit, xxx the area code and yyy-zzzz the number of the individual.
     */
    private static final Pattern INTERNATIONAL_PATTERN = Pattern.compile("^([0-9])[-. ]?\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$");

    /**
     * A pattern that matches short codes: three to seven digits, the first one between 2 and 9.
     */
    private static final Pattern SHORT_CODE_PATTERN = Pattern.compile("^[2-9]\\d{2,6}$");

    /**
     * A pattern that matches a country code digit and an area code of up to three digits followed by a
     * closing parenthesis, with or without prepended '+'.
     */
    private static final Pattern INTL_AREA_PATTERN = Pattern.compile("^([+])?([0-9])[-. ]?\\(?([0-9]{1,3})\\)$");


    /**
     * A pattern that matches an optionally parenthesized three digit area code and up to three
     * remaining digits of an international phone number, optionally preceded by '+'.
     */
    private static final Pattern INTL_PARTIAL_PATTERN = Pattern.compile("^([+])?([0-9])[-. ]?\\(?([0-9]{3})\\)?[-. ]?([0-9]{1,3})$");

    /**
     * A pattern that matches an international number with or without preceding '+':
     * a country code digit, a three digit area code, three digits and up to four more digits.
     */
    private static final Pattern INTL_PATTERN = Pattern.compile("^([+])?([0-9])[-. ]?\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{1,4})$");

    /**
     * A pattern for detecting characters not useful for dialing
     */
    private static final Pattern NON_DIALABLE_PATTERN = Pattern.compile("[^*#0-9+]");

    /**
     * A pattern for detecting characters not containing digits
     */
    private static final Pattern NON_DIGIT_PATTERN = Pattern.compile("[^0-9]");

    /**
     * Shared across threads, which is why the date adapter keeps per-thread formatters; unknown
     * ErrorCategory values map to Unknown.
     */
    public static Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).registerTypeAdapter(ErrorCategory.class, new EnumDeserializer()).create();

    private static Logger2 LOG = Logs.getLogger(PhoneUtils.class);

    /**
     * Formats a number so that we can format, use it as a conversation id, etc.
     *
     * @param number - possibly not phone formatted or E.164 at first
     * @return a formatted US number
     */
    public static String normalizeNumber(String number) {
        // number must be non-null. A leading 1 gets a '+', then non-dialable characters are
        // removed and the result is capped at 12 characters for +1 numbers or 10 without '+'.
        // Example: "1 206 555 1234" becomes "+12065551234". If the locale formatter gives null,
        // the '+'-prefixed but unstripped text is returned.
        String reformatted = number;

        if (number.startsWith("1")) {
            reformatted = "+" + reformatted;
        }

        String stripped = stripNonDialable(reformatted);
        if (stripped.startsWith("+1") && stripped.length() > 12) {
            stripped = stripped.substring(0, 12); // cap
        } else if (!stripped.startsWith("+") && stripped.length() > 10) {
            stripped = stripped.substring(0, 10);
        }

        String phoneNumber = formatForLocale(stripped);
        return phoneNumber != null ? phoneNumber : reformatted;
    }

    /**
     * Normalizes a phone number only fixing missing +.
     */
    public static String toE164Number(String number) {
        // number must be non-null. "206-555-1234" and "1 206 555 1234" both become "+12065551234";
        // any other text without '+' also gets "+1", so "5551234" becomes "+15551234".
        String out = stripNonDialable(number);
        if (out.startsWith("+")) {
            return out;
        }

        //prepend 1 if US number
        if (out.length() == 11 && out.startsWith("1")) {
            return "+" + out;
        } else if (out.startsWith("+1")) {
            return out;
        }

        out = "+1" + out;
        return out;
    }

    /**
     * Normalizes a phone number only, strips country code.
     */
    public static String formatLocalNumber(String number) {
        // Only a literal leading "+1" is removed; "+12065551234" becomes "(206) 555-1234".
        String out = number.startsWith("+1") ? number.substring(2) : number;
        out = formatUsNumber(out);

        return out;
    }

    /**
     * Yesterday is tested first, by calendar day, so a date three hours ago but before midnight
     * gets the prefix rather than the time. Otherwise under one 24-hour period shows the time
     * alone, 1 to 6 periods the weekday, older dates "MMM d" within the same year or a short date.
     */
    protected static String formatRelativeDate(String prefix, Date currentDate, Date date, boolean showTime) {
        Calendar yesterdayCal = Calendar.getInstance();
        yesterdayCal.setTime(currentDate);
        yesterdayCal.add(Calendar.DATE, -1);

        Calendar targetCal = Calendar.getInstance();
        targetCal.setTime(date);

        long timestamp = date.getTime();
        long thisTimestamp = currentDate.getTime();
        // Long division truncates before floor does anything: 36 hours is 129600000 ms, giving 1.
        int daysAgo = (int) Math.floor((thisTimestamp - timestamp) / 86400000);

        String today = prefix;

        if (yesterdayCal.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR) && yesterdayCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR)) {
            // a date from yesterday keeps the prefix
        } else if (daysAgo < 1) {
            java.text.DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            today = timeFormat.format(date).toLowerCase(Locale.getDefault());
            return today;
        } else if (daysAgo < 7) {
            today = new SimpleDateFormat("EEEE", Locale.getDefault()).format(timestamp);
        } else {
            Calendar thisDate = Calendar.getInstance();
            thisDate.setTime(currentDate);
            int thisYear = thisDate.get(Calendar.YEAR);

            Calendar oDate = Calendar.getInstance();
            oDate.setTime(date);
            int oYear = oDate.get(Calendar.YEAR);

            if (thisYear == oYear) {
                today = new SimpleDateFormat("MMM d", Locale.getDefault()).format(timestamp);
            } else {
                today = DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(date.getTime());
            }
        }

        // Applies to every branch except the same-day one, which has already returned the time
        // alone.
        if (showTime) {
            String timeStr = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(timestamp);
            today = today + " " + timeStr;
        }

        return today;
    }

    /**
     * May return null when the platform cannot format the number; normalizeNumber falls back then.
     */
    public static String formatForLocale(String unformattedPhone) {
        return PhoneNumberFormatter.formatPhoneNumber(unformattedPhone);
    }

    /**
     * Formats a date relative to now: the time for today, the prefix for yesterday, the weekday
     * within a week, "Mar 5" within the year, or a short date otherwise.
     *
     * @param prefix text used for a date from yesterday
     * @param date the date to format
     * @return formatted date
     */
    public static String formatDate(String prefix, Date date) {
        return formatRelativeDate(prefix, Calendar.getInstance().getTime(), date, false);
    }

    public static String formatDateTime(String prefix, Date date) {
        return formatRelativeDate(prefix, Calendar.getInstance().getTime(), date, true);
    }

    /**
     * True exactly when the input holds at least 10 ASCII digits, because formatUsNumber returns
     * its argument unchanged when nothing matches and gives null only for null input.
     */
    public static boolean isValidPhone(String input) {
        return PhoneUtils.formatUsNumber(PhoneUtils.extractUsNumber(input)) != null;
    }

    /**
     * Letters count as keypad digits and '+' is dropped, so "1-800-FLOWERS" (11 digits starting
     * with 1) is accepted; ten digits must not start with 1.
     */
    public static boolean isUsNumber(String number) {
        String stripNumber = toDialableDigits(number);

        if (StringUtils.isNullOrEmpty(stripNumber)) return false;

        if (stripNumber.length() == 11 && stripNumber.substring(0, 1).equals("1"))
            return true;
        if (stripNumber.length() == 12 && stripNumber.substring(0, 2).equals("+1"))
            return true;
        if (stripNumber.length() == 10 && !stripNumber.substring(0, 1).equals("1") && !stripNumber.substring(0, 2).equals("+1"))
            return true;

        return false;
    }

    /**
     * Three to seven digits, the first from 2 to 9, nothing else; null gives false.
     */
    public static boolean isShortCode(String number) {
        if (number == null) return false;
        Matcher shortCodeMatch = SHORT_CODE_PATTERN.matcher(number);
        return shortCodeMatch.matches();
    }

    /**
     * Maps letters case-insensitively to keypad digits and keeps only digits, so '+', '*', '#' and
     * separators are dropped. Character.digit also accepts non-ASCII decimal digits; appending the
     * int value writes them as ASCII.
     */
    public static String toDialableDigits(final String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return "";
        }
        final StringBuilder ret = new StringBuilder();
        final int size = phoneNumber.length();
        final String lowerCase = phoneNumber.toLowerCase(Locale.getDefault());
        for (int i = 0; i < size; ++i) {
            char c = lowerCase.charAt(i);
            switch (c) {
                case 'a':
                case 'b':
                case 'c':
                    c = '2';
                    break;

                case 'd':
                case 'e':
                case 'f':
                    c = '3';
                    break;

                case 'g':
                case 'h':
                case 'i':
                    c = '4';
                    break;

                case 'j':
                case 'k':
                case 'l':
                    c = '5';
                    break;

                case 'm':
                case 'n':
                case 'o':
                    c = '6';
                    break;

                case 'p':
                case 'q':
                case 'r':
                case 's':
                    c = '7';
                    break;

                case 't':
                case 'u':
                case 'v':
                    c = '8';
                    break;
                case 'w':
                case 'x':
                case 'y':
                case 'z':
                    c = '9';
                    break;
            }

            final int digit = Character.digit(c, 10);
            if (digit != -1) {
                ret.append(digit);
            }
        }
        return ret.toString();
    }

    /**
     * Strips all non-dialable characters from a phone number
     */
    public static String stripNonDialable(String number) {
        return NON_DIALABLE_PATTERN.matcher(number).replaceAll("");
    }

    /**
     * Strips all non-ASCII digits from a phone number.
     */
    public static String stripNonDigits(String input) {
        return NON_DIGIT_PATTERN.matcher(input).replaceAll("");
    }

    /**
     * Ten or more digits keep the last ten, so "+1 206 555 1234" gives "2065551234"; shorter input
     * returns all its digits.
     */
    public static String toUsNationalNumber(String phone) {
        String strippedPhone = stripNonDigits(phone);
        if (strippedPhone.length() >= 10) {
            return extractUsNumber(phone);
        }
        return strippedPhone;
    }

    /**
     * Hours appear only when nonzero: 125 gives "2:05", 3725 gives "1:02:05".
     */
    public static String formatDuration(int durationSeconds) {
        final int ONE_HOUR = 3600;
        int hours = durationSeconds / ONE_HOUR;
        if (hours == 0) {
            return String.format(Locale.getDefault(), "%d:%02d",
                    (durationSeconds / 60) % 60, durationSeconds % 60);
        }

        return String.format(Locale.getDefault(), "%d:%02d:%02d",
                hours, (durationSeconds / 60) % 60, durationSeconds % 60);
    }

    /**
     * Takes a string representing an unformatted phone number, possibly only partially typed, and formats
     * it in the US style, e.g. "(206) 1", "(206) 555-1234" or "1 (206) 555-1234". Numbers starting with '+'
     * get the international layout; short codes stay as they are.
     *
     * @param unformattedPhone An unformatted phone number.
     * @return The formatted phone number, or {@code unformattedPhone} itself if no pattern matches.
     */
    public static String formatUsNumber(String unformattedPhone) {
        return formatUsNumberWithOptions(unformattedPhone, false);
    }

    /**
     * Patterns run from most to least complete, so a full number is never formatted as a partial
     * one. Short codes return untouched before the partial check, since "20655" would otherwise
     * become "(206) 55"; optionalCountryCode turns that exemption off. Unmatched input is returned
     * unchanged.
     */
    public static String formatUsNumberWithOptions(String unformattedPhone, boolean optionalCountryCode) {

        if (unformattedPhone == null) {
            return unformattedPhone;
        }

        if (unformattedPhone.startsWith("+")) {
            //international number
            Matcher intlMatcher = INTL_PATTERN.matcher(unformattedPhone);
            Matcher intlPartialMatcher = INTL_PARTIAL_PATTERN.matcher(unformattedPhone);
            Matcher intlAreaMatcher = INTL_AREA_PATTERN.matcher(unformattedPhone);
            if (intlMatcher.matches()) {
                // "+12065551234" becomes "+1 (206) 555-1234".
                return intlMatcher.replaceFirst("$1$2 ($3) $4-$5");
            }
            if (intlPartialMatcher.matches()) {
                return intlPartialMatcher.replaceFirst("$1$2 ($3) $4");
            } else
            if (intlAreaMatcher.matches()) {
                return intlAreaMatcher.replaceFirst("$1$2 ($3)");
            }
        } else {

            //American number
            Matcher intlMatcher = INTERNATIONAL_PATTERN.matcher(unformattedPhone);
            Matcher usMatcher = US_PHONE_PATTERN.matcher(unformattedPhone);
            Matcher partialMatcher = PARTIAL_PATTERN.matcher(unformattedPhone);
            Matcher partialParensMatcher = AREA_CODE_PARENS_PATTERN.matcher(unformattedPhone);
            Matcher shortCodeMatcher = SHORT_CODE_PATTERN.matcher(unformattedPhone);

            if (intlMatcher.matches()) {
                // "12065551234" becomes "1 (206) 555-1234".
                return intlMatcher.replaceFirst("$1 ($2) $3-$4");
            }
            if (usMatcher.matches()) {
                // "2065551234" becomes "(206) 555-1234"; the last group of 1 to 4 digits also
                // covers partly typed input, so "2065551" becomes "(206) 555-1".
                return usMatcher.replaceFirst("($1) $2-$3");
            }
            if (!optionalCountryCode && shortCodeMatcher.matches()) {
                //short codes stay unformatted
                return unformattedPhone;
            }
            if (partialMatcher.matches()) {
                return partialMatcher.replaceFirst("($1) $2");
            }
            if (partialParensMatcher.matches()) {
                // "206)" or "(206)" becomes "(206)", then falls through to the common return.
                unformattedPhone = partialParensMatcher.replaceFirst("($1)");
            }
        }
        return unformattedPhone;
    }

    /**
     * Extract a US phone number from a string. The number may be broken up by alpha and
     * non-digits. Returns nothing if there is no clean phone number.
     * <p>
     * Example string that would return the digits 5551234567:
     * <p>
     * (PDQ. 555.123.4567)
     * <p>
     * If it has more than 10 digits then it will return the last 10 digits.
     *
     * @param phone Phone number as a string
     * @return 10-digit US phone number or null.
     */
    public static String extractUsNumber(String phone) {
        if (phone == null) return null;
        String digits = stripNonDigits(phone);
        // Keeps the trailing ten, so the leading 1 of "1-206-555-1234" is dropped.
        if (digits.length() > 10) {
            return digits.substring(digits.length() - 10, digits.length());
        } else if (digits.length() == 10) {
            return digits;
        }
        return null;
    }

    /**
     * Deserializer and serializer for dates.
     */
    private static class DateTypeAdapter extends BaseDateDeserializer implements JsonSerializer<Date> {

        /**
         * ISO 8601 with zone offset; used for writing and as the first fallback when reading
         */
        ThreadLocal<SimpleDateFormat> isoWithZoneFormat = new ThreadLocal<SimpleDateFormat>() {

            // One formatter per thread, since SimpleDateFormat holds mutable state while parsing
            // and formatting.
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            }
        };

        /**
         * Formats iso8601 without timezone designator with UTC timezone
         */
        ThreadLocal<SimpleDateFormat> isoFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                return sdf;
            }
        };

        private String buildErrorMessage(JsonElement jsonElement, Exception e1, Exception e2) {
            return String.format(Locale.getDefault(), "DateDeserializer failed on %s, plus exceptions %s and %s", jsonElement.getAsString(), e1, e2);
        }

        /**
         * Tries the zone-offset pattern, then the UTC no-zone pattern; if both fail, logs a
         * warning with both causes and throws JsonParseException.
         */
        private Date parseFallback(JsonElement jsonElement) throws JsonParseException {

            Date parsedDate;
            try {
                parsedDate = isoWithZoneFormat.get().parse(jsonElement.getAsString());
            } catch (Exception e1) {
                try {
                    parsedDate = isoFormat.get().parse(jsonElement.getAsString());
                } catch (Exception e2) {
                    String msg = buildErrorMessage(jsonElement, e1, e2);
                    CrashlyticsHelper.getInstance().logWarn(this.getClass().getSimpleName(), msg);
                    throw new JsonParseException(msg);
                }
            }

            return parsedDate;
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseDate(json, typeOfT, context);
        }

        /**
         * Base parser first, then the fallbacks. The base parser returns null when DateParser
         * rejects the text, so null also triggers the fallback.
         */
        @Override
        public Date parseDate(JsonElement jsonElement, Type type, JsonDeserializationContext context) {

            Date parsedDate;
            try {
                parsedDate = super.parseDate(jsonElement, type, context); //first try parsing with the base deserializer
            } catch (Exception e) {
                parsedDate = parseFallback(jsonElement);
            } //try another format if other fails

            if (parsedDate == null) {
                parsedDate = parseFallback(jsonElement);
            }
            return parsedDate;
        }

        /**
         * Writes with the zone-offset pattern, which the fallback reader accepts back.
         */
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(this.isoWithZoneFormat.get().format(src));
        }

    }

    /**
     * Any value that is not an ErrorCategory constant name becomes Unknown instead of failing the
     * whole parse.
     */
    private static class EnumDeserializer implements JsonDeserializer<ErrorCategory> {
        @Override
        public ErrorCategory deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            ErrorCategory result;
            try {
                result = ErrorCategory.valueOf(json.getAsString());
            } catch (Exception ex) {
                result = ErrorCategory.Unknown;
            }
            return result;
        }
    }

}
