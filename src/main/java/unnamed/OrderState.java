/*
 * Mutable holder for one provider row of a commission list, filled field by field through setters
 * from one provider entry of the reply. The comment on each field names the reply key it carries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One provider of a commission group (CommissionListRequest): its name and code, its commission
 * (a percentage or not) and, when the commission goes by slabs, the slabs.
 */
public class OrderState {
    /** Provider name ("providername"). */
    private String message;
    /** Provider code ("providercode"). */
    private int position;
    /** True when the commission is a percentage ("ispercent"). */
    private boolean selected;
    /** The commission ("commission"). */
    private String status;
    /** True when the commission goes by slabs ("isslab"). */
    private boolean enabled;
    /** Number of slabs as the server counts them ("slabcount"). */
    private int count;
    /**
     * Starts as an empty list, so a provider without slabs has an empty list rather than null.
     * setItems replaces the list by reference rather than copying it, and a null argument makes it
     * null.
     */
    private List<LineItem> items = new ArrayList<LineItem>();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The provider code is taken as an int, so a caller holding it as text must convert it before
     * calling.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(List<LineItem> items) {
        this.items = items;
    }
}
