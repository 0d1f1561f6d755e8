/*
 * Holds a named category with a description, a count and a list of OrderState items; the list
 * starts empty rather than null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CategoryInfo {
	private String name;
	private String description;
	private int count;
	/**
	 * setItems stores the caller's list itself, replacing this starting list.
	 */
	private List<OrderState> items = new ArrayList<OrderState>();

	public String getName() {
		return name;
	}

	public void setCount(int c) {
		count = c;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setItems(List<OrderState> items) {
		this.items = items;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCount() {
		return count;
	}

	public List<OrderState> getItems() {
		return items;
	}
}
