package org.brametro.janis.ui.viewer.tabler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The cells of a tabler: column 0 holds the X values, the other columns those of each layer of
 * each data, in the order of the column model. The content is rebuilt by the TablerState.
 */
public class TablerTableModel extends AbstractTableModel
{
    public static final long serialVersionUID = 5350643909130537284L;

    private String[] columnNames = new String[0];
    private Class<?>[] columnClasses = new Class<?>[0];
    private List<Object[]> rows = new ArrayList<Object[]>();

    public TablerTableModel()
    {
    }

    /** Replaces the whole content. Each row must have one cell per column. */
    public void setContent(String[] columnNames, Class<?>[] columnClasses, List<Object[]> rows)
    {
        if (columnNames.length != columnClasses.length)
            throw new IllegalArgumentException("names and classes differ in length");
        // The arrays and the list are copied, so later changes by the caller leave the model
        // alone. The row arrays themselves are shared.
        this.columnNames = columnNames.clone();
        this.columnClasses = columnClasses.clone();
        this.rows = new ArrayList<Object[]>(rows);
        // This is a structure change, not just a data change, because the number, names and
        // classes of the columns may all differ.
        fireTableStructureChanged();
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return columnClasses[column];
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public Object getValueAt(int row, int column)
    {
        Object[] r = rows.get(row);
        // A row shorter than the column count reads as null in its missing cells instead of
        // throwing.
        return (column < r.length) ? r[column] : null;
    }
}
