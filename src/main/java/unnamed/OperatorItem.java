/*
 * Serializable holder for one operator's fields: opcode, name, code, active, description and type,
 * all kept as strings with plain getters and setters. No field has a default, so every getter
 * returns null until its setter runs, and active is text rather than a boolean, so any flag check
 * has to compare text.
 */
package unnamed;

public class OperatorItem extends BaseModel {
    private String opcode;
    private String name;
    private String code;
    private String active;
    private String description;
    private String type;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
