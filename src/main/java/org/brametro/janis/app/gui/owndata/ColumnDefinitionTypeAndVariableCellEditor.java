/*
 * Table cell editor that shows a button for the cell and edits the value in a modal
 * ColumnDefinitionTypeAndVariableDialog. The table passes the cell value in
 * getTableCellEditorComponent; clicking the button seeds the dialog with it, blocks while the
 * modal dialog is shown, then stops editing with the dialog's result or cancels when the dialog
 * returns null.
 */
package org.brametro.janis.app.gui.owndata;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColumnDefinitionTypeAndVariableCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
    private static final String EDIT = "edit";
    private final JButton button;
    private final ColumnDefinitionTypeAndVariableDialog dialog;
    private ColumnDefinitionTypeAndVariable currentValue;
    public ColumnDefinitionTypeAndVariableCellEditor() {
        super();
        this.button = new JButton();
        this.button.setActionCommand(EDIT);
        this.button.addActionListener(this);
        this.button.setBorderPainted(false);
        this.dialog = new ColumnDefinitionTypeAndVariableDialog(button, this);
    }
    public void actionPerformed(ActionEvent e) {
        if (EDIT.equals(e.getActionCommand())) {
            dialog.setLocationRelativeTo(button);
            // setValue rejects null, so a cell edited this way must already hold a value.
            dialog.setValue(currentValue);
            dialog.setVisible(true);
            ColumnDefinitionTypeAndVariable editedValue = dialog.getValue();
            if (editedValue != null) {
                currentValue = editedValue;
                fireEditingStopped();
            } else {
                fireEditingCanceled();
            }
        } else {
            // Events from the dialog's OK button, on which this editor is registered as
            // okListener, arrive here because their command is not edit.
            currentValue = dialog.getValue();
        }
    }
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        currentValue = (ColumnDefinitionTypeAndVariable) value;
        return button;
    }
    public Object getCellEditorValue() {
        return currentValue;
    }
}
