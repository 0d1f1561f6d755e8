/*
 * Holds one operator's settings: the operator list reply fills it through the setters, and screens
 * read it back to build their forms. Every value, flags included, is a string, so readers compare
 * against literal text; DthFragment, for example, lists an operator only when serviceType equals
 * its own type exactly and enabled equals "true".
 */
package unnamed;

/**
 * One operator of the operator list (OperatorListListener): its code, name, icon URL, SMS code,
 * enabled flag ("true"/"false"), service type ("Prepaid", "Postpaid", "DTH", "DataCard",
 * "Electricity", "Gas"), the label of its account number, and the settings of its two extra bill
 * fields (shown flag, "dropdown" or "textbox", label). Kept in AppState.operatorList and, serialized,
 * in the session store.
 */
@SuppressWarnings("serial")
public class FormField extends BaseModel {
    /**
     * The operator's code as the server sends it; DthFragment does not read this field but gets a
     * code through OperatorLookup from the name and service type.
     */
    private String opcode;
    private String name;
    private String icon;
    private String smsCode;
    /**
     * Exactly "true" lists the operator in DthFragment; "false", "TRUE" or any other text hides
     * it.
     */
    private String enabled;
    /**
     * Compared case-sensitively, so "Dth" would not match the DTH screen's "DTH".
     */
    private String serviceType;
    private String accountLabel;
    /**
     * Like enabled, a "true"/"false" string deciding whether the first extra bill field is shown;
     * fieldOneType then picks a dropdown or a text box and fieldOneLabel names it.
     */
    private String fieldOneEnabled;
    private String fieldOneLabel;
    private String fieldOneType;
    /**
     * The same three settings for the second extra field, independent of the first.
     */
    private String fieldTwoEnabled;
    private String fieldTwoLabel;
    private String fieldTwoType;

    public String getOpcode() {
        return opcode;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** URL of the operator's image. */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /** Label of the account (consumer) number field. */
    public String getAccountLabel() {
        return accountLabel;
    }

    public void setAccountLabel(String accountLabel) {
        this.accountLabel = accountLabel;
    }

    public String getFieldOneEnabled() {
        return fieldOneEnabled;
    }

    public void setFieldOneEnabled(String fieldOneEnabled) {
        this.fieldOneEnabled = fieldOneEnabled;
    }

    public String getFieldOneLabel() {
        return fieldOneLabel;
    }

    public void setFieldOneLabel(String fieldOneLabel) {
        this.fieldOneLabel = fieldOneLabel;
    }

    /** "dropdown" or "textbox". */
    public String getFieldOneType() {
        return fieldOneType;
    }

    public void setFieldOneType(String fieldOneType) {
        this.fieldOneType = fieldOneType;
    }

    public String getFieldTwoEnabled() {
        return fieldTwoEnabled;
    }

    public void setFieldTwoEnabled(String fieldTwoEnabled) {
        this.fieldTwoEnabled = fieldTwoEnabled;
    }

    public String getFieldTwoLabel() {
        return fieldTwoLabel;
    }

    public void setFieldTwoLabel(String fieldTwoLabel) {
        this.fieldTwoLabel = fieldTwoLabel;
    }

    /** "dropdown" or "textbox". */
    public String getFieldTwoType() {
        return fieldTwoType;
    }

    public void setFieldTwoType(String fieldTwoType) {
        this.fieldTwoType = fieldTwoType;
    }
}
