package org.brametro.janis.app.gui.renderer.selectiontree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.brametro.janis.ui.renderer.DisplayedData;

/**
 * Editor of the display properties cell of the selection tree: a click on the cell "presses" the
 * button, whose listeners read the edited DisplayedData with getCellEditorValue (the display
 * property dialog is opened by them). A press of the button ends the editing.
 */
public class DisplayedDataEditor extends DefaultCellEditor {
	public static final long serialVersionUID = 5350643909130537284L;

	private final JButton button;

	private DisplayedData displayedData;

	public DisplayedDataEditor(JButton button) {
		// The check box only feeds the DefaultCellEditor constructor; the editing component is
		// always the button.
		super(new JCheckBox());
		this.button = button;
		// One click starts editing, so a single click on the cell reaches the button.
		setClickCountToStart(1);
		// the press ends the editing of the cell
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// displayedData is not cleared here, so listeners that run after this one still
				// read the edited value.
				fireEditingStopped();
			}
		});
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// A null value gives a disabled button; any other value that is not a DisplayedData throws
		// ClassCastException.
		displayedData = (DisplayedData) value;
		button.setEnabled((displayedData != null) && displayedData.isEditable());
		return button;
	}

	@Override
	public Object getCellEditorValue() {
		return displayedData;
	}
}
