package app.contacts2;

import android.os.Build;

import com.google.gson.JsonParseException;

import util2.DateParser;
import log.Logger2;
import log.Logs;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

public class BaseDateDeserializer implements JsonDeserializer<Date> {
    private Logger2 log = Logs.getLogger(BaseDateDeserializer.class);

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseDate(json, typeOfT, context);
    }

    /**
     * Logs and returns null when DateParser cannot parse the text; callers treat null as failure.
     */
    public Date parseDate(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        String parsedJson = jsonElement.getAsString();

        // Below API 23 only the first three digits after the first '.' are kept, so
        // "12:30:45.123456Z" becomes "12:30:45.123Z". Text after the digits, such as a Z or an
        // offset, is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // anything below marshmellow need to truncate sub-seconds

            int subSeconds = parsedJson.indexOf('.');
            if (subSeconds != -1) {
                int subEnd = subSeconds + 1;
                while (subEnd < parsedJson.length() && Character.isDigit(parsedJson.charAt(subEnd))) {
                    subEnd++;
                }
                String sub = parsedJson.substring(subSeconds, subEnd);
                if (sub.length() > 4) {
                    sub = sub.substring(0, 4);
                    String headStr = parsedJson.substring(0, subSeconds);
                    String temp = headStr.concat(sub).concat(parsedJson.substring(subEnd));
                    // in the case the string ends with a "Z", re-append it. Sometimes the string doesn't have a Z at the end.
                    if (parsedJson.endsWith("Z") && !temp.endsWith("Z")) {
                        temp = temp.concat("Z");
                    }

                    parsedJson = temp;
                }
            }
        }

        Date date = null;
        try {
            date = DateParser.parse(parsedJson);
        } catch (ParseException e) {
            log.error("Failed to parse Date due to:", e);
        }
        return date;
    }
}
