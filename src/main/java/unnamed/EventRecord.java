/*
 * Carries one bill's values exactly as the reply gives them, all as strings with plain getters and
 * setters; nothing is parsed or checked here, so a due date of "NA" reaches the reader unchanged.
 */
package unnamed;

/**
 * A bill as BillListRequest reads it: due date (yyyyMMdd or "NA"), amount, status message, the
 * accept-payment and accept-part-payment flags ("true"/"false") and the largest amount accepted.
 */
public class EventRecord {
    private String dueDate;
    private String billAmount;
    private String billStatus;
    /**
     * The flags are strings, not booleans, so a reader has to compare them with "true"; a flag
     * whose setter was never called stays null.
     */
    private String acceptPayment;
    private String acceptPartPayment;
    /**
     * Also a string, so comparing it with billAmount needs both converted to numbers first.
     */
    private String maxBillAmount;

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getAcceptPayment() {
        return acceptPayment;
    }

    public void setAcceptPayment(String acceptPayment) {
        this.acceptPayment = acceptPayment;
    }

    public String getAcceptPartPayment() {
        return acceptPartPayment;
    }

    public void setAcceptPartPayment(String acceptPartPayment) {
        this.acceptPartPayment = acceptPartPayment;
    }

    public String getMaxBillAmount() {
        return maxBillAmount;
    }

    public void setMaxBillAmount(String maxBillAmount) {
        this.maxBillAmount = maxBillAmount;
    }
}
