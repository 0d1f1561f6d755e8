/*
 * Read-only record of one override rule. The class declares only getters, and all four values stay
 * strings; the status is compared as text, not parsed as a boolean.
 */
package unnamed;

/**
 * One entry of AppState.overrides: for the given operator, a mobile number equal to key is
 * replaced by value when status is exactly "true" (see OperatorLookup.lookupOverride).
 */
@SuppressWarnings("serial")
public class OperatorOverride extends BaseModel {
    private String operator;
    private String key;
    private String status;
    private String value;

    public String getOperator() {
        return operator;
    }

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }
}
