/*
 * Presents a History in a combo box by reading its size and elements on each call, so the list is
 * never copied and always shows the history's current state. Any history change is relayed as a
 * whole-list contents change. The selection is kept here, apart from the history.
 */
package org.brametro.tools.history;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows a {@link History} in a combo box, most recent first; follows its changes.
 */
public class HistoryComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {

	private static final long serialVersionUID = 1L;

	private final History<T> history;
	private Object selectedItem;

	public HistoryComboBoxModel(History<T> history) {
		this.history = history;
		history.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fireContentsChanged(HistoryComboBoxModel.this, -1, -1);
			}
		});
	}

	public int getSize() {
		return history.size();
	}

	public T getElementAt(int index) {
		return history.get(index);
	}

	public void setSelectedItem(Object item) {
		// Fires only when the selection really differs, comparing null safely; the indices -1, -1
		// are what DefaultComboBoxModel also uses to report a selection change.
		if (item == null ? selectedItem != null : !item.equals(selectedItem)) {
			selectedItem = item;
			fireContentsChanged(this, -1, -1);
		}
	}

	public Object getSelectedItem() {
		return selectedItem;
	}
}
