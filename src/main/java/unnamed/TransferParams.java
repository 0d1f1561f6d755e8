/*
 * Holds the options of one transfer as strings, starting at mode "IMPS", amount "0", fee "0" and
 * empty remark and reference until a setter replaces them.
 */
package unnamed;

public class TransferParams extends BaseModel {

    private String mode = "IMPS";
    /**
     * Kept as text, so a value like "12.50" is stored unchanged.
     */
    private String amount = "0";
    private String fee = "0";
    private String remark = "";
    private String reference = "";

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getRemark() {
        return remark;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
