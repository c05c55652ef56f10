package util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the API's ISO 8601 date-times, with or without fractional seconds, ending in Z or a zone offset.
 */
public class DateParser {

    public static Date parse(String text) throws ParseException {
        String pattern = text.indexOf('.') != -1 ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : "yyyy-MM-dd'T'HH:mm:ssXXX";
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }
}
