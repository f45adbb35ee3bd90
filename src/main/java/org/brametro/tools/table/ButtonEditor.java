package org.brametro.tools.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * A button in a table cell: a click tells the listeners which cell was pressed. A cell whose
 * value is null has no button.
 */
public class ButtonEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	/** Told when the button of a cell is pressed. */
	public interface Listener extends EventListener {
		void buttonPressed(int row, int col, Object value);
	}

	private final JButton button = new JButton();
	private final EventListenerList listeners = new EventListenerList();
	private int row;
	private int col;
	private Object value;

	public ButtonEditor() {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copied before fireEditingStopped hands the value back to the table, so listeners
				// get the pressed cell even if the editor is reused meanwhile.
				final int r = row;
				final int c = col;
				final Object v = value;
				// The edit ends before listeners are told, so a listener may change the model
				// without an editor still open over it.
				fireEditingStopped();
				for (Listener l : listeners.getListeners(Listener.class)) {
					l.buttonPressed(r, c, v);
				}
			}
		});
	}

	public void addListener(Listener l) {
		listeners.add(Listener.class, l);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.row = row;
		this.col = column;
		this.value = value;
		button.setText(value == null ? "" : value.toString());
		// A null value hides the button, so the cell cannot be pressed.
		button.setVisible(value != null);
		return button;
	}

	public Object getCellEditorValue() {
		// Returned unchanged, so ending the edit writes back what the cell held.
		return value;
	}
}
