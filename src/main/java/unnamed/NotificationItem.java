/*
 * Holds one notification row as the loader fills it. NotificationAdapter shows the message and the
 * timestamp text exactly as received; nothing here parses or formats the time.
 */
package unnamed;

/**
 * One notification of the user (NotificationLoader): its id, the message and the server's
 * timestamp.
 */
public class NotificationItem extends BaseModel {
    private String id;
    private String message;
    private String timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
