package org.brametro.janis.filters;

import javax.swing.table.TableModel;

import org.brametro.tools.table.groupableheader.GroupableTableColumnModel;

/**
 * A table whose columns are under groups (e.g. the data and layer legends of the table
 * viewer), exported with one header row per level of groups.
 */
public class ExportTableAdapterGroupableColumnModel extends ExportTableAdapterColumnModel {

	/**
	 * Taking the groupable column model here means the inherited header code always asks it for
	 * the groups.
	 */
	public ExportTableAdapterGroupableColumnModel(TableModel model, GroupableTableColumnModel columnModel) {
		super(model, columnModel);
	}
}
