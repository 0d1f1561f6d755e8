package unnamed;

/**
 * One row of a "More" menu: the id its click handler switches on, an icon glyph and the label
 * shown (MoreListAdapter).
 */
@SuppressWarnings("serial")
public class MenuItem extends BaseModel {
    /**
     * The fields are set only by the constructor and the class has no setters, so an item cannot
     * change after it is built.
     */
    private int id;
    private String icon;
    private String label;

    public MenuItem(int id, String icon, String label) {
        this.id = id;
        this.icon = icon;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
