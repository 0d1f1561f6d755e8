/*
 * Holds one transfer's details as strings: reference, amount, date, status, remark, payee name,
 * account number, bank name, IFSC and mode, each with a getter and setter. Every field starts null
 * until its setter runs, and setters store their argument without checks or conversion.
 */
package unnamed;

public class TransferRecord extends BaseModel {
    private String referenceId;
    /**
     * Kept as text, so sorting or adding amounts needs parsing by the caller first.
     */
    private String amount;
    /**
     * Stored in whatever text form the setter received; nothing here parses or validates it.
     */
    private String date;
    private String status;
    private String remark;
    private String payeeName;
    private String accountNumber;
    private String bankName;
    private String ifsc;
    private String mode;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
