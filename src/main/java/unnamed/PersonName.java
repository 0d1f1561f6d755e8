/*
 * Holds one dropdown option of an operator's extra bill field. optionName is the text shown in the
 * dropdown, optionValue is the value sent for it, and operatorCode ties the option to the operator
 * it belongs to.
 */
package unnamed;

/**
 * One option of an operator's extra bill field (OperatorListListener): the operator code it
 * belongs to, the name shown in the dropdown and the value sent for it.
 */
public class PersonName {
    private String operatorCode;
    private String optionName;
    private String optionValue;

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }
}
