package org.brametro.janis.app.gui.viewer.tabler;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import org.brametro.janis.view.table.TableProperty;

/**
 * This component is a table cell renderer for table property <br>
 */
public class TablePropertyCellRenderer extends JLabel implements TableCellRenderer {

    private MatteBorder unselectedBorder = null;                //border for unselected cell
    private MatteBorder selectedBorder = null;                    //border for selected cell

    private boolean isBordered = true;

    public TablePropertyCellRenderer(boolean isBordered) {
        this.isBordered = isBordered;
        // Opaque so the background set per cell is painted; a JLabel is transparent by default.
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    // This method is called each time a cell in a column
    // using this renderer needs to be rendered.
    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        // Values in this column must be TableProperty or null; any other type makes the cast throw
        // ClassCastException.
        final TableProperty tableProperty = (TableProperty)value;

        if(isSelected) {
            setBackground(table.getSelectionBackground());
        }
        else {
            setBackground(table.getBackground());
        }

        if(tableProperty==null)
            setText("");                        //No property
        else
            setText("T"); //Table property

        if (isBordered) {
            if (isSelected) {
                setBorder(getSelectedBorder(table.getSelectionBackground()));
            }
            else {
                setBorder(getUnselectedBorder(table.getBackground()));
            }
        }

        // One label is reused for every cell, so background, text and, when bordered, the border
        // are set on each call to avoid carrying state from the previous cell.
        return this;
    }


    /**
     * Return the border for selected cells matching the background color
     */
    private MatteBorder getSelectedBorder(Color selectionBackgroundColor) {

        // Rebuilt only when the table color changes; 2 px top and bottom, 5 px left and right, in
        // the cell's own background, so it acts as padding.
        if(selectedBorder==null || !selectedBorder.getMatteColor().equals(selectionBackgroundColor))
            selectedBorder = BorderFactory.createMatteBorder(2,5,2,5,selectionBackgroundColor);

        return selectedBorder;
    }

    /**
     * Return the border for unselected cells matching the background color
     */
    private MatteBorder getUnselectedBorder(Color backgroundColor) {

        if(unselectedBorder==null || !unselectedBorder.getMatteColor().equals(backgroundColor))
            unselectedBorder = BorderFactory.createMatteBorder(2,5,2,5,backgroundColor);

        return unselectedBorder;
    }

}

//end of file
