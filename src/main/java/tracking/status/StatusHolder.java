/*
 * Mutable holder for one of four statuses, changed by assigning the public field.
 */
package tracking.status;

public class StatusHolder {
    public Status status;


    public enum Status {
        IMPRESSION,
        ERROR,
        SUCCESS,
        DONE
    }

    public StatusHolder(Status status) {
        this.status = status;
    }
}
