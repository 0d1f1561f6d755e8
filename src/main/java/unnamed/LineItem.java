/*
 * Holds one commission slab in four fields that can only be set, not read back, through this
 * class. The range bounds are ints and the commission stays text.
 */
package unnamed;

/**
 * One commission slab of a provider (CommissionListRequest): the amount range min to max, whether
 * the commission is a percentage, and the commission itself.
 */
public class LineItem {
    /** Lower end of the amount range ("min"). */
    private int quantity;
    /** Upper end of the amount range ("max"). */
    private int amount;
    /** True when the commission is a percentage ("ispercent"). */
    private boolean selected;
    /** The commission ("commission"). */
    private String label;

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * The field defaults to false, so a slab whose flag is never set counts as not a percentage.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
