/*
 * An immutable pair of a role code and its display label, both fixed at construction and read
 * through getters only.
 */
package unnamed;

/**
 * A role a dealer may create (CreateUserActivity): the role code the server takes and the label
 * shown in the role spinner.
 */
@SuppressWarnings("serial")
public class UserType extends BaseModel {
    private String code;
    private String label;

    public UserType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
