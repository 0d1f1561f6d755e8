/*
 * Holds the outcome of one remittance as strings: the server message, payee name, account number,
 * IFSC and the bank's name, branch, address, state and city. MoneyRemittanceRequest fills it from
 * the "MoneyRemittance", "Beneficiary" and "BankDetail" sections of a successful reply.
 */
package unnamed;

public class RemittanceInfo extends BaseModel{
    /**
     * Every field starts as "" so a section the reply leaves null reads as empty text rather than
     * null.
     */
    private String beneficiaryName = "";
    private String accountNumber = "";
    private String ifsc = "";
    /**
     * These five come from "BankDetail": "BankName", "BranchName", "Address", "State" and "City".
     */
    private String bankName = "";
    private String branchName = "";
    private String address = "";
    private String state = "";
    private String city = "";
    /**
     * Comes from the "Message" key of the "MoneyRemittance" section.
     */
    private String message = "";

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public void setBeneficiaryName(String beneficiaryName) {
        this.beneficiaryName = beneficiaryName;
    }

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

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
