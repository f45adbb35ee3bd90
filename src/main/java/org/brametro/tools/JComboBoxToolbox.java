package org.brametro.tools;

import javax.swing.JComboBox;

/**
 * Combo box helpers.
 */
public final class JComboBoxToolbox {

	private JComboBoxToolbox() {
	}

	/**
	 * The item of the combo box: for an editable combo box, what is typed in its editor (which is
	 * not the selected item before Enter is pressed); else the selected item.
	 */
	public static Object getSelectedItem(JComboBox<?> comboBox) {
		// With no editor, or an editor holding null, the selected item is given.
		if (comboBox.isEditable() && comboBox.getEditor() != null) {
			Object item = comboBox.getEditor().getItem();
			if (item != null) {
				return item;
			}
		}
		return comboBox.getSelectedItem();
	}
}
