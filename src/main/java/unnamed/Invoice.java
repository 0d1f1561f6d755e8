/*
 * Holds the fields of a server reply as plain Strings, unparsed, through a getter and setter for
 * each. Every field stays null until its setter is called.
 */
package unnamed;

/**
 * Result of a recharge or money transfer as the server reports it: the request id, the status
 * message and remark, the balance after it, the number, the first extra field and the status code.
 * The request classes fill it from the reply's reqid, status, remark, balance, mn, field1 and ec.
 */
public class Invoice {
    private String reference;
    private String customerName;
    private String customerPhone;
    private String dueDate;
    private String amount;
    private String notes;
    private String status;

    public void setReference(String reference) {
        this.reference = reference;
    }

    /** The reply's status message. */
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /** The reply's remark. */
    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    /** The balance after the operation. */
    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Following the field order the class comment gives, this holds the reply's number (mn). Being
     * a String, it keeps any leading zeros.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Following the same order, this holds the reply's first extra field (field1).
     */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /** The reply's status code (ec). */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
