package app.message;

/**
 * Delivery status of a text event, as the API writes it in TextStatus ("Pending" while the local
 * placeholder waits for the send to finish).
 */
public enum MessageStatus {
    Pending,
    Sent,
    Delivered,
    NotDelivered;

    /**
     * Null for a null or unrecognised status string.
     */
    public static MessageStatus fromString(String status) {
        for (MessageStatus value : values()) {
            if (value.name().equals(status)) {
                return value;
            }
        }
        return null;
    }
}
