@file:JvmName("TimelineReporter")

package app.timeline

import app.account.TimelineEvent
import app.account.TimelineEventType
import com.landeto.gdm.telephony.core.AttributeKey
import com.landeto.gdm.telephony.core.IsoDateFormatter
import com.landeto.gdm.telephony.core.NewRelicEventLogger
import com.landeto.gdm.telephony.core.TelephonyEvent
import java.util.EnumSet

private val INCOMING_EVENT_TYPES = EnumSet.of(
    TimelineEventType.IncomingSms,
    TimelineEventType.IncomingMms,
    TimelineEventType.IncomingCallAnswered,
    TimelineEventType.IncomingCallMissed,
    TimelineEventType.Voicemail,
)

fun reportTimelineEvent(event: TimelineEvent, source: TimelineController2.EventSource): Boolean {
    if ((event.readTime != null) || !INCOMING_EVENT_TYPES.contains(event.type)) {
        return false // only unread incoming events are reported
    }

    val newRelicAttributes = hashMapOf(
        AttributeKey.TIMELINE_THREAD_ID.key to event.threadId,
        AttributeKey.TIMELINE_EVENT_ID.key to event.id,
        AttributeKey.INTERACTION_ID.key to event.id,
        AttributeKey.TIMELINE_EVENT_TYPE.key to event.type.name,
        AttributeKey.TIMELINE_EVENT_CREATED.key to IsoDateFormatter.formatter.format(event.createTime),
        AttributeKey.TIMELINE_EVENT_SOURCE.key to source.name
    )
    return NewRelicEventLogger.recordEvent(TelephonyEvent.TIMELINE_EVENT_RECEIVED.eventName, newRelicAttributes)
}
