/*
 * Holds one notice's message and type as plain strings. SessionManager2.saveNotices writes both
 * into JSON, and getMarqueeText reads back only the message.
 */
package unnamed;

/**
 * A notice from the login reply ("notices": [{message, type}]). The home screens show the
 * messages in their marquee.
 */
public class Notice extends BaseModel {
    private String message;
    private String type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
