/*
 * Keeps the RBL transfer limits and messages as the strings the settings carry. Nothing here
 * parses or compares amounts, so whatever checks an amount must convert minAmount and maxAmount to
 * numbers itself.
 */
package unnamed;

/**
 * Settings of the RBL money transfer from the site settings' "rbldmr" object: the service name,
 * the smallest and largest amount one transfer may carry, the message shown with the form and the
 * message shown when an amount falls outside the range. Filled by SiteSettingsLoader and
 * AppSettingsRequest and shared through {@link SharedData#tertiaryState}.
 */
public class DmrSettings extends BaseModel {

    private String name = "";
    /**
     * These defaults hold until the settings load: both limits are "0" and both messages empty, so
     * no getter returns null unless a setter was handed null.
     */
    private String minAmount = "0";
    private String maxAmount = "0";
    private String displayMessage = "";
    private String validationMessage = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }

    /**
     * The message for an amount below the minimum. The settings carry one validation message for
     * the whole range, so it is the same as {@link #getMaxAmountMessage()}.
     */
    public String getMinAmountMessage() {
        return validationMessage;
    }

    /**
     * The message for an amount above the maximum: the range's validation message.
     */
    public String getMaxAmountMessage() {
        return validationMessage;
    }
}
