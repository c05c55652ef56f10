package com.landeto.gdm.telephony.core

import java.text.SimpleDateFormat
import java.util.Locale

object IsoDateFormatter {
    /**
     * SimpleDateFormat is not thread-safe; this shared instance must not be used by several
     * threads at once. The quoted Z is a literal.
     */
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", Locale("US"))
}
