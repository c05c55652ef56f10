package app.util2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Clock and UTC date text for requests.
 */
public class DateUtils {

    public static Date now() {
        return new Date();
    }

    /**
     * ISO 8601 in UTC, e.g. 2024-05-01T13:45:00.000Z.
     */
    public static String formatUtc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
