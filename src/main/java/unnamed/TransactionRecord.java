/*
 * Plain holder of one transfer's fields, all kept as the strings they were set with. No setter
 * checks or converts anything, so unset fields read as null, and amount and timestamp stay text.
 */
package unnamed;

/**
 * One RBL money transfer of the remitter's history (gethistory): beneficiary bank account,
 * amount, status and ids. TransactionRecordClient fills SharedData.pendingEntries with them.
 */
public class TransactionRecord {
    private String accountNumber;
    /**
     * ifsc is stored as given, with no format check.
     */
    private String ifsc;
    private String bankName;
    private String utr;
    /**
     * status is free text, and interpreting it is left to whoever reads the record.
     */
    private String status;
    /**
     * Text, not a number: code that totals or compares amounts has to parse it first.
     */
    private String amount;
    /**
     * Kept in whatever format it was set with; nothing here orders records by it.
     */
    private String timestamp;
    private String transactionRefNo;
    private String ackNo;
    /**
     * transferType is free text; no set of allowed values is enforced here.
     */
    private String transferType;
    private String beneficiaryCode;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setUtr(String utr) {
        this.utr = utr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTransactionRefNo() {
        return transactionRefNo;
    }

    public void setTransactionRefNo(String transactionRefNo) {
        this.transactionRefNo = transactionRefNo;
    }

    public String getAckNo() {
        return ackNo;
    }

    public void setAckNo(String ackNo) {
        this.ackNo = ackNo;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }
}
