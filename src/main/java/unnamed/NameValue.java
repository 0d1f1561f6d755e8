/*
 * Serializable pair of a string key and a string value, both null until their setters are called.
 */
package unnamed;

@SuppressWarnings("serial")
public class NameValue extends BaseModel {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
