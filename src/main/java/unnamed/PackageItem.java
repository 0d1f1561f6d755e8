/*
 * Two-string holder for one package entry, its id and its name, which are set and read through
 * plain accessors with no checks.
 */
package unnamed;

/**
 * A package a new user can be given (PackageListLoader, "id" and "name").
 */
@SuppressWarnings("serial")
public class PackageItem extends BaseModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
