/*
 * Lists the kinds of timeline event, each with a numeric code from -1 for Unknown to 8 for Empty,
 * and parses kind names received as strings.
 */
package app.account;

import app.util2.StringUtils;

import com.landeto.gdm.telephony.core.CrashlyticsHelper;

public enum TimelineEventType {
    Unknown(-1),
    IncomingCallAnswered(0),
    IncomingCallMissed(1),
    OutgoingCall(2),
    Voicemail(3),
    IncomingSms(4),
    IncomingMms(5),
    OutgoingSms(6),
    OutgoingMms(7),
    Empty(8);

    /**
     * Null or empty input gives null. A name that valueOf cannot match exactly, such as
     * 'incomingSms', gives Unknown and logs a warning, while 'IncomingSms' gives IncomingSms with
     * code 4.
     */
    public static TimelineEventType fromString(final String eventString) {
        TimelineEventType eventType = null;

        if (!StringUtils.isNullOrEmpty(eventString)) {
            try {
                eventType = TimelineEventType.valueOf(eventString);
            } catch (Exception e) {
                eventType = Unknown;
                CrashlyticsHelper.getInstance().logWarn(TimelineEventType.class.getSimpleName(), "Unknown TimelineEventType string: " + eventString);
            }
        }

        return eventType;
    }

    private int typeValue;
    TimelineEventType(int type) {
        typeValue = type;
    }

    public int getValue() {
        return typeValue;
    }
}
