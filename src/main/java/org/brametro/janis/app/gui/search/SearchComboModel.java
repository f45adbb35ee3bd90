package org.brametro.janis.app.gui.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Model of the lookup values proposed by a criteria editor (combo or list): the first element is
 * the wildcard (no restriction), then the values in the given order.
 */
public class SearchComboModel extends AbstractListModel implements ComboBoxModel {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final String DEFAULT_WILDCARD = "";

	private Object wildcard = DEFAULT_WILDCARD;

	private final List<Object> values = new ArrayList<Object>();

	private Object selectedItem = null;

	/**
	 * Replaces the proposed values.
	 */
	public void setContent(Collection<?> newValues) {
		// Size is read before clearing so the removal event covers indices 1 to oldSize and leaves
		// the wildcard at 0; 3 old values give the interval 1..3.
		int oldSize = values.size();
		values.clear();
		if (oldSize > 0) {
			fireIntervalRemoved(this, 1, oldSize);
		}
		if (newValues != null) {
			values.addAll(newValues);
		}
		if (!values.isEmpty()) {
			fireIntervalAdded(this, 1, values.size());
		}
	}

	/**
	 * Sets the label of the first element, the one that does not restrict.
	 */
	public void setWildcard(String wildcardLabel) {
		this.wildcard = (wildcardLabel == null) ? DEFAULT_WILDCARD : wildcardLabel;
		fireContentsChanged(this, 0, 0);
	}

	public int getSize() {
		return values.size() + 1;
	}

	public Object getElementAt(int index) {
		// Index 0 is always the wildcard; value k sits at index k + 1.
		return (index == 0) ? wildcard : values.get(index - 1);
	}

	public void setSelectedItem(Object anItem) {
		// Compares null-safely and fires only on a real change; the -1,-1 interval is the Swing
		// signal for a selection change.
		if ((selectedItem == null) ? (anItem != null) : !selectedItem.equals(anItem)) {
			selectedItem = anItem;
			fireContentsChanged(this, -1, -1);
		}
	}

	public Object getSelectedItem() {
		return selectedItem;
	}
}
