/*
 * Carries one complaint's fields as strings, set one at a time through setters, and maps the raw
 * status and pending strings to a display label in getStatusLabel.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ComplaintDetails extends BaseModel {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    Date createdDate = null;

    // Elements
    @Exposed
    private String id = null;
    @Exposed
    private String category = null;
    @Exposed
    private String number = null;
    @Exposed
    private String amount = null;
    @Exposed
    private String date = null;
    @Exposed
    private String pending = null;
    @Exposed
    private String status = null;
    @Exposed
    private String remarks = null;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Checks run in order: status "0" with pending "true" gives "Pending...", "1" gives
     * "Accepted", "2" gives "Complain Solved", and anything else, including "0" with pending not
     * "true", keeps the default "Complain". status must be set before this call, and pending too
     * when status is "0", since equals is called on both.
     */
    public String getStatusLabel() {
        String statusLabel = "Complain";

        if (status.equals("0") && pending.equals("true")) {
            statusLabel = "Pending...";
        } else if (status.equals("1")) {
            statusLabel = "Accepted";
        } else if (status.equals("2")) {
            statusLabel = "Complain Solved";
        }

        return statusLabel;
    }

    /**
     * Only read by getStatusLabel, and only when status is "0".
     */
    public void setPending(String pending) {
        this.pending = pending;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
