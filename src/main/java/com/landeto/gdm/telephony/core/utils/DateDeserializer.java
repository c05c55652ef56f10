package com.landeto.gdm.telephony.core.utils;

import android.os.Build;

import app.base.shared.common.util.DateParser;
import log.LoggerFactory;
import log.Logger2;
import com.landeto.gdm.telephony.core.network.ResponseParser;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

/**
 * Parses dates, cutting fractional seconds to three digits on Android versions before M.
 */
public class DateDeserializer implements JsonDeserializer<Date>
{
    private Logger2 logger = LoggerFactory.getLogger(ResponseParser.class);

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        String jsonDate = json.getAsString();

        // From M on, the string goes to DateParser as received.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android M, a fractional part longer than 3 digits is truncated to 3 digits,
            // e.g. "2017-01-01T12:00:00.1234Z" is converted to "2017-01-01T12:00:00.123Z"
            int decimalIndex = jsonDate.indexOf('.');
            if (decimalIndex != -1) {
                int fractionEnd = decimalIndex + 1;
                while (fractionEnd < jsonDate.length() && Character.isDigit(jsonDate.charAt(fractionEnd))) {
                    fractionEnd++;
                }
                String millisPart = jsonDate.substring(decimalIndex, fractionEnd);

                // If the decimal point and its digits are longer than 4 characters,
                // keep only the decimal point and 3 characters after it
                if (millisPart.length() > 4) {
                    String newMillisPart = millisPart.substring(0, 4);
                    // Text after the fractional digits, such as a Z or an offset, is kept, e.g.
                    // "12:00:00.1234+02:00" becomes "12:00:00.123+02:00".
                    String newJsonDate = jsonDate.substring(0, decimalIndex).concat(newMillisPart)
                            .concat(jsonDate.substring(fractionEnd));

                    // Restore a trailing Z removed by the truncation
                    if (jsonDate.endsWith("Z") && !newJsonDate.endsWith("Z")) {
                        newJsonDate = newJsonDate.concat("Z");
                    }

                    jsonDate = newJsonDate;
                }
            }
        }

        // A ParseException is logged and yields null rather than an error;
        // SmartlineDateDeserializer then tries its own patterns.
        Date date = null;
        try {
            date = DateParser.parse(jsonDate);
        } catch (ParseException e) {
            // Parsing failed.
            logger.error("Failed to parse Date due to:", e);
        }

        return date;
    }
}
