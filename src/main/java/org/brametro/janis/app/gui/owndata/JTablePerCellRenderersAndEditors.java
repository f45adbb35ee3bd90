package org.brametro.janis.app.gui.owndata;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table whose renderers and editors may be given per row or per column, not only per column
 * class. A setting of a column wins over a setting of a row; a null renderer (or editor) in a
 * setting means the table's default one for the cell's class. Rows and columns are those of
 * the model.
 */
@SuppressWarnings("serial")
public class JTablePerCellRenderersAndEditors extends JTable {

	/** Renderer and editor pair of a row or a column. */
	private static class RendererAndEditor {
		final TableCellRenderer renderer;
		final TableCellEditor editor;

		RendererAndEditor(TableCellRenderer renderer, TableCellEditor editor) {
			this.renderer = renderer;
			this.editor = editor;
		}
	}

	/**
	 * Keys are model indexes. Entries are never removed; a later call for the same row or column
	 * replaces the earlier one.
	 */
	private final Map<Integer, RendererAndEditor> rows = new HashMap<Integer, RendererAndEditor>();

	private final Map<Integer, RendererAndEditor> columns = new HashMap<Integer, RendererAndEditor>();

	public JTablePerCellRenderersAndEditors() {
		super();
	}

	/**
	 * Sets the renderer and the editor of every cell of a model row (null for the defaults).
	 */
	public void setRowRendererAndEditor(int row, TableCellRenderer renderer, TableCellEditor editor) {
		rows.put(Integer.valueOf(row), new RendererAndEditor(renderer, editor));
	}

	/**
	 * Sets the renderer and the editor of every cell of a model column (null for the defaults);
	 * they win over the row ones.
	 */
	public void setColumnRendererAndEditor(int column, TableCellRenderer renderer, TableCellEditor editor) {
		columns.put(Integer.valueOf(column), new RendererAndEditor(renderer, editor));
	}

	/**
	 * The setting that applies to a view cell, or null.
	 */
	private RendererAndEditor getSetting(int viewRow, int viewColumn) {
		int modelColumn = convertColumnIndexToModel(viewColumn);
		RendererAndEditor setting = columns.get(Integer.valueOf(modelColumn));
		// A column entry is returned even when both its parts are null, so it hides any row entry
		// for that column. Its nulls then fall back to the table defaults, not to the row.
		if (setting != null) {
			return setting;
		}
		int modelRow = viewRow;
		// Without a sorter, view and model rows coincide. Columns are always converted, since the
		// user can move them in the view.
		if (getRowSorter() != null) {
			modelRow = convertRowIndexToModel(viewRow);
		}
		return rows.get(Integer.valueOf(modelRow));
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		RendererAndEditor setting = getSetting(row, column);
		if (setting != null && setting.renderer != null) {
			return setting.renderer;
		}
		return super.getCellRenderer(row, column);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		RendererAndEditor setting = getSetting(row, column);
		if (setting != null && setting.editor != null) {
			return setting.editor;
		}
		return super.getCellEditor(row, column);
	}
}
