/*
 * Two read-only string fields; the class has getters but no setters, so nothing in it assigns
 * them.
 */
package unnamed;

/**
 * One bank of AppState.bankList, the list the RBL beneficiary form picks a bank and its IFSC from.
 */
@SuppressWarnings("serial")
public class BankItem extends BaseModel {
    private String bankName;
    private String ifscCode;

    public String getBankName() {
        return bankName;
    }

    public String getIfscCode() {
        return ifscCode;
    }
}
