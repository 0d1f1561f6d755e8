/*
 * Holds one saved payee as strings: nickname, code, account number, account type, IFSC and bank
 * name. BeneficiaryListRequest builds one per array entry from the keys "acnickname", "benecode",
 * "acnumber", "actype", "acifsc" and "bankname".
 */
package unnamed;

public class Beneficiary2 extends BaseModel {
    /**
     * Every field starts null until its setter runs; setters store their argument without checks.
     */
    private String nickname;
    private String beneCode;
    private String accountNumber;
    private String accountType;
    private String ifsc;
    private String bankName;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBeneCode() {
        return beneCode;
    }

    public void setBeneCode(String beneCode) {
        this.beneCode = beneCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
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
}
