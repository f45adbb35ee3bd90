package org.brametro.janis.ui.viewer.tablersimple;

import javax.swing.table.TableColumn;

import org.brametro.janis.view.table.TableColumns;
import org.brametro.tools.table.groupableheader.ColumnGroup;
import org.brametro.tools.table.groupableheader.GroupableTableColumnModel;

/**
 * The columns of a simple table, all under one group holding the table's title.
 */
public class TablerSimpleTableColumnModel extends GroupableTableColumnModel {

	public static final long serialVersionUID = 5350643909130537284L;

	/** Width given to each column, in pixels. */
	public static final int COLUMN_WIDTH = 90;

	public TablerSimpleTableColumnModel(String title, TableColumns tableColumns) {
		ColumnGroup group = new ColumnGroup(title);
		String[] headers = tableColumns.getHeaders();
		for (int i = 0; i < headers.length; i++) {
			// Model index i follows the header order, so column i shows model column i.
			TableColumn column = new TableColumn(i, COLUMN_WIDTH);
			column.setHeaderValue(headers[i]);
			addColumn(column);
			group.add(column);
		}
		// One group spans every column. With no headers, the group is empty.
		addColumnGroup(group);
	}
}
