/*
 * Reads headers and cells through the column model, so the order of its columns decides the export
 * order and columns it lacks are not exported. Header rows are built from the column groups of
 * each column, padded to the deepest column, with the column headers as the last row. Cells are
 * fetched by each column's model index.
 */
package org.brametro.janis.filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.brametro.tools.table.groupableheader.ColumnGroup;
import org.brametro.tools.table.groupableheader.GroupableTableColumnModel;

/**
 * A table exported in the order of the columns of its column model: one header row per level of
 * column groups (outermost first, when the column model has groups), then the header of each
 * column; the cells in that column order.
 */
public class ExportTableAdapterColumnModel extends ExportTableAdapter {

	protected final TableColumnModel columnModel;

	public ExportTableAdapterColumnModel(TableModel model, TableColumnModel columnModel) {
		super(model);
		this.columnModel = columnModel;
	}

	/**
	 * Gives no groups when the column model has no groups, or when it returns null for the column.
	 */
	private List<ColumnGroup> groupsOf(TableColumn column) {
		if (columnModel instanceof GroupableTableColumnModel) {
			List<ColumnGroup> groups = ((GroupableTableColumnModel) columnModel).getColumnGroups(column);
			if (groups != null) {
				return groups;
			}
		}
		return Collections.emptyList();
	}

	public String[][] getExportTableHeaders() {
		int nbColumns = columnModel.getColumnCount();
		List<List<ColumnGroup>> groups = new ArrayList<List<ColumnGroup>>(nbColumns);
		int depth = 0;
		for (int col = 0; col < nbColumns; col++) {
			List<ColumnGroup> g = groupsOf(columnModel.getColumn(col));
			groups.add(g);
			depth = Math.max(depth, g.size());
		}
		// Example: column 0 under groups G1, G2 and column 1 under G1 give depth 2 and rows [G1,
		// G1], [G2, ""], [h0, h1]; with no groups, depth is 0 and there is a single row of column
		// headers.
		String[][] result = new String[depth + 1][nbColumns];
		for (int col = 0; col < nbColumns; col++) {
			List<ColumnGroup> g = groups.get(col);
			for (int level = 0; level < depth; level++) {
				// A column with fewer groups keeps its groups in the top rows and gets empty texts
				// below them.
				result[level][col] = (level < g.size()) ? g.get(level).getText() : "";
			}
			Object header = columnModel.getColumn(col).getHeaderValue();
			result[depth][col] = (header == null) ? "" : header.toString();
		}
		return result;
	}

	@Override
	public String[][] getExportTableCells(boolean keepUnits) {
		int nbRows = model.getRowCount();
		int nbColumns = columnModel.getColumnCount();
		String[][] result = new String[nbRows][nbColumns];
		for (int col = 0; col < nbColumns; col++) {
			// The view column may sit at another index in the table model, for example after the
			// columns were moved, so values are read at the model index.
			int modelIndex = columnModel.getColumn(col).getModelIndex();
			for (int row = 0; row < nbRows; row++) {
				result[row][col] = cellToString(model.getValueAt(row, modelIndex), keepUnits);
			}
		}
		return result;
	}
}
