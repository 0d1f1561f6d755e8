/*
 * Holds one downline recharge row as twelve strings set through accessors. Nothing is parsed, so
 * the amounts, status and timestamp stay the server's text for callers to format or compare.
 */
package unnamed;

/**
 * One recharge of a downline member (TransactionListRequest, "DOWN"; shown by DownlineAdapter).
 */
@SuppressWarnings("serial")
public class ProfileRecord extends BaseModel {
    /**
     * The member's user name; getName returns the separate display name.
     */
    private String username;
    private String name;
    private String amountCharged;
    private String mobile;
    private String amount;
    private String status;
    private String providerName;
    private String providerType;
    private String opTranId;
    private String timestamp;
    /**
     * The request id and the transaction id are kept side by side as two strings; the operator's
     * own transaction id is opTranId.
     */
    private String reqId;
    private String tranId;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    /** The member's display name ("uname"). */
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAmountCharged() { return amountCharged; }
    public void setAmountCharged(String amountCharged) { this.amountCharged = amountCharged; }
    /** The recharged number ("mn"). */
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getProviderName() { return providerName; }
    public void setProviderName(String providerName) { this.providerName = providerName; }
    public String getProviderType() { return providerType; }
    public void setProviderType(String providerType) { this.providerType = providerType; }
    /** The operator's transaction id ("optranid"). */
    public String getOpTranId() { return opTranId; }
    public void setOpTranId(String opTranId) { this.opTranId = opTranId; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getReqId() { return reqId; }
    public void setReqId(String reqId) { this.reqId = reqId; }
    public String getTranId() { return tranId; }
    public void setTranId(String tranId) { this.tranId = tranId; }
}
