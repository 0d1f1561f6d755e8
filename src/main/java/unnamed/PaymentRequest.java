/*
 * Holds one payment request as strings. Each loader fills only the fields its reply carries, and
 * the rest stay null, so reading a field the other loader never sets gives null. All values, the
 * amount included, stay as the server's text.
 */
package unnamed;

/**
 * A request for balance raised by a member: the member's own list (PaymentRequestLoader, shown by
 * MyRequestAdapter) and the downline's pending list (PaymentRequestsLoader, shown by
 * PendingRequestAdapter). Each loader fills the fields its reply carries ("prid", "username",
 * "name", "amt", "paymentmode", "paymentmodeid", "paymentinfo", "timestamp", "type", "status",
 * "bankid", "bank", "accountnumber").
 */
@SuppressWarnings("serial")
public class PaymentRequest extends BaseModel {
    /**
     * Filled from "prid", the request's own id.
     */
    private String id;
    private String username;
    private String name;
    /**
     * Filled from "amt"; kept as text, so any arithmetic needs a parse by the caller.
     */
    private String amount;
    /**
     * "paymentmode" holds the mode's name; the next field, from "paymentmodeid", holds its id.
     */
    private String paymentMode;
    private String paymentModeId;
    /**
     * Free text from "paymentinfo", such as the payer's reference, stored as received.
     */
    private String paymentInfo;
    /**
     * The server's "timestamp" text; it is not parsed or reformatted here.
     */
    private String timestamp;
    /**
     * "type" and then "status", both compared as text wherever they are read.
     */
    private String type;
    private String status;
    /**
     * "bankid", "bank" and "accountnumber" fill this field and the next two in that order.
     */
    private String bankId;
    private String bank;
    private String accountNumber;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getPaymentMode() { return paymentMode; }
    public void setPaymentMode(String paymentMode) { this.paymentMode = paymentMode; }
    public String getPaymentModeId() { return paymentModeId; }
    public void setPaymentModeId(String paymentModeId) { this.paymentModeId = paymentModeId; }
    public String getPaymentInfo() { return paymentInfo; }
    public void setPaymentInfo(String paymentInfo) { this.paymentInfo = paymentInfo; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setBankId(String bankId) { this.bankId = bankId; }
    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
}
