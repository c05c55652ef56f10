package com.landeto.gdm.telephony.core

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object IsoDateFormatter {
    /**
     * SimpleDateFormat is not thread-safe; this shared instance must not be used by several
     * threads at once. The zone is UTC, as the literal Z says; the seven fraction digits are the
     * milliseconds followed by four zeros.
     */
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000Z'", Locale("US")).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
