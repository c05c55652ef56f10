/*
 * Maps each instrumentation attribute to the string it is sent under. Callers read key when they
 * build an event's attribute map, so changing one of these strings renames that attribute in every
 * event that uses the entry.
 */
package com.landeto.gdm.telephony.core

/**
 * New Relic Instrumentation event attribute keys.
 */
enum class AttributeKey(val key:String) {

    /**
     * NewRelicEventLogger adds this entry to every recorded event and log. The defaults are merged
     * last, so any value a caller passes under this key is replaced.
     */
    SHOPPER_ID("shopperId"),

    INTERACTION_ID("interactionId"),

    // Timeline event attributes
    TIMELINE_EVENT_TYPE("timelineEventType"),
    TIMELINE_EVENT_ID("timelineEventId"),
    TIMELINE_EVENT_CREATED("timelineEventCreated"),
    TIMELINE_EVENT_SOURCE("timelineEventSource"),
    TIMELINE_THREAD_ID("timelineThreadId"),

    // Push Common Attributes
    PUSH_SERVICE_TYPE("pushType"),
    CALLER_ID_SWAPPED("callerIdSwapped"),
    CONTACTS_COUNT("contactsCount"),
    CONTACTS_PERMISSION("contactsPermission"),

    INCOMING_CALL_TIME("incomingCallTime"),
    PUSH_RECEIVE_TIME("pushReceiveTime"),
    PUSH_CREATE_TIME("pushCreateTime"),

    // Push Result Attributes
    PUSH_ID("pushId"),
    PUSH_TOKEN_ID("pushTokenId"),
    BACKEND_PUSH_METHOD("backendPushMethod"),
    BADGE_COUNT("badgeCount"),
    PUSH_NOTIFICATION_TYPE("pushNotificationType"),
    FROM_PHONE_NUMBER("fromPhoneNumber"),

    // Caller Id failure reason
    CALLER_ID_FAILURE_REASON("callerIdFailureReason"),

    START_TIME("startTime"),
    TIME_TAKEN("timeTaken"),
    LOCATION("location"),

    // AppLaunch Attributes
    IN_MEM("inMemory"),
    NEW_INSTALL("newInstall"),

    // Build Info Attributes
    BUILD_FINGERPRINT("buildFingerprint"),
    BUILD_MANUFACTURER("buildManufacturer"),
    BUILD_MODEL("buildModel"),
    BUILD_HOST("buildHost"),
    BUILD_BRAND("buildBrand"),
    BUILD_PRODUCT("buildProduct"),
    BUILD_HARDWARE("buildHardware"),
    BUILD_DEVICE("buildDevice"),
    BUILD_BOARD("buildBoard"),
    /**
     * The semicolon closes the entry list. Any members added later go after it.
     */
    BUILD_QEMU_KERNEL("buildQemuKernel");

}
