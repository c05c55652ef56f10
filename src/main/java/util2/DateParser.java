package util2;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Parses the API's ISO 8601 dates ("2024-05-01T12:30:45.123Z", "2024-05-01T12:30:45+0000"),
 * through Gson's ISO 8601 parser.
 */
public class DateParser {
    public static Date parse(String date) throws ParseException {
        return ISO8601Utils.parse(date, new ParsePosition(0));
    }
}
