/*
 * Holds one beneficiary record for the transfer screens, with each field tied to a JSON key by
 * @JsonField and @JsonKey. Getters and setters read and write the fields directly, with no checks
 * or conversion. BankBranch, BankCity and BeneficiaryType have setters but no getters here.
 */
package unnamed;

public class Beneficiary {
    @JsonField
    @JsonKey(name = "Name")
    private String name;
    @JsonField
    @JsonKey(name = "BankName")
    private String bankName;
    @JsonField
    @JsonKey(name = "BankBranch")
    private String bankBranch;
    @JsonField
    @JsonKey(name = "BankCity")
    private String bankCity;
    /**
     * The JSON key BankIfscode fills this field; the adapter's filter and getView read it through
     * getBankIfsc.
     */
    @JsonField
    @JsonKey(name = "BankIfscode")
    private String bankIfsc;
    @JsonField
    @JsonKey(name = "BankAccountNumber")
    private String accountNumber;
    @JsonField
    @JsonKey(name = "BeneficiaryType")
    private String beneficiaryType;
    @JsonField
    @JsonKey(name = "BeneficiaryCode")
    private String beneficiaryCode;
    /**
     * BeneficiaryListAdapter.getView compares this value to the exact, case-sensitive string
     * ACTIVE to decide whether a row shows the transfer action or the validate action.
     */
    @JsonField
    @JsonKey(name = "Status")
    private String status;
    /**
     * Copied into the adapter's transactionRefNo when the user confirms a validate or delete, and
     * sent as TransactionRefNo in the validate request.
     */
    @JsonField
    @JsonKey(name = "OrgTransRefNum")
    private String orgTransRefNum;
    /**
     * Passed to RBLTransferActivity as EXTRA_ACK_NO when the transfer action is tapped.
     */
    @JsonField
    @JsonKey(name = "OrgAckNo")
    private String orgAckNo;

    public String getName() {
        return name;
    }

    public void setName(String nickname) {
        this.name = nickname;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bank) {
        this.bankName = bank;
    }

    public String getBankIfsc() {
        return bankIfsc;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public void setBankIfsc(String ifsc) {
        this.bankIfsc = ifsc;
    }

    public String getStatus() {
        return status;
    }

    public void setAccountNumber(String accountnumber) {
        this.accountNumber = accountnumber;
    }

    public String getOrgTransRefNum() {
        return orgTransRefNum;
    }

    public void setBeneficiaryType(String beneficiaryType) {
        this.beneficiaryType = beneficiaryType;
    }

    public String getOrgAckNo() {
        return orgAckNo;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOrgTransRefNum(String orgTransRefNum) {
        this.orgTransRefNum = orgTransRefNum;
    }

    public void setOrgAckNo(String orgAckNo) {
        this.orgAckNo = orgAckNo;
    }
}
