/*
 * Draws a table header with several rows. Each column's own header sits at the bottom, and above
 * it is one row for each level of the ColumnGroups that hold it. Neighbouring columns that share
 * the same group at a level get one merged cell there. The header asks its column model for each
 * column's group path, listed from the top level down. The nested UI counts the rows as the
 * deepest path plus one and makes every row as tall as the tallest column-header renderer. It
 * paints in two passes: first the column headers, then the group cells level by level.
 */
package org.brametro.tools.table.groupableheader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header drawing the {@link ColumnGroup}s of a {@link GroupableTableColumnModel} above
 * the headers of their columns: neighbouring columns under the same group share one header cell.
 */
public class GroupableTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	public GroupableTableHeader(TableColumnModel columnModel) {
		super(columnModel);
		setReorderingAllowed(false);
	}

	@Override
	public void updateUI() {
		// JTableHeader's constructor and every look-and-feel change call updateUI, so replacing
		// the default UI here makes sure the grouping UI is installed in both cases.
		setUI(new GroupableTableHeaderUI());
	}

	/**
	 * When the model is not a GroupableTableColumnModel, every path is empty, so the header has a
	 * single row and paints like a plain header.
	 */
	private List<ColumnGroup> groupsOf(TableColumn column) {
		TableColumnModel cm = getColumnModel();
		if (cm instanceof GroupableTableColumnModel) {
			return ((GroupableTableColumnModel) cm).getColumnGroups(column);
		}
		return Collections.emptyList();
	}

	private static class GroupableTableHeaderUI extends BasicTableHeaderUI {

		private GroupableTableHeader gheader() {
			return (GroupableTableHeader) header;
		}

		/**
		 * The deepest group path plus one row for the column headers themselves. For example, a
		 * column inside group A, which is inside group B, has the path [B, A], which gives 3
		 * levels.
		 */
		private int getLevelsCount() {
			int n = 0;
			TableColumnModel cm = header.getColumnModel();
			for (int i = 0; i < cm.getColumnCount(); i++) {
				n = Math.max(n, gheader().groupsOf(cm.getColumn(i)).size());
			}
			return n + 1;
		}

		/**
		 * Renders as a header cell: not selected, no focus and row -1. A group cell passes its
		 * first column's index, so it uses that column's renderer.
		 */
		private Component renderer(Object value, int column) {
			TableColumn tc = header.getColumnModel().getColumn(column);
			TableCellRenderer r = tc.getHeaderRenderer();
			if (r == null) {
				r = header.getDefaultRenderer();
			}
			return r.getTableCellRendererComponent(header.getTable(), value, false, false, -1, column);
		}

		/**
		 * Only the column header values are measured, never the group texts, and the result is
		 * never below 16 pixels.
		 */
		private int getLevelHeight() {
			int h = 16;
			TableColumnModel cm = header.getColumnModel();
			for (int i = 0; i < cm.getColumnCount(); i++) {
				h = Math.max(h, renderer(cm.getColumn(i).getHeaderValue(), i).getPreferredSize().height);
			}
			return h;
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			// The sum is kept in a long and clamped to Integer.MAX_VALUE, so adding up many wide
			// columns cannot overflow an int.
			long width = 0;
			TableColumnModel cm = header.getColumnModel();
			for (int i = 0; i < cm.getColumnCount(); i++) {
				width += cm.getColumn(i).getWidth();
			}
			return new Dimension((int) Math.min(width, Integer.MAX_VALUE), getLevelHeight() * getLevelsCount());
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			TableColumnModel cm = header.getColumnModel();
			int nbColumns = cm.getColumnCount();
			if (nbColumns == 0) {
				return;
			}
			// The rows share the header's actual height, not its preferred height. Column header
			// cells stretch down to the bottom edge, so they take the remainder of the division.
			// For example, a height of 50 with 3 levels gives rows of 16 pixels, and an ungrouped
			// column's cell spans 0 to 50.
			int levelHeight = header.getHeight() / getLevelsCount();
			// Running sums of the column widths: x[i] is the left edge of column i and x[n] is the
			// total width. For example, widths 50 and 30 give 0, 50, 80.
			int[] x = new int[nbColumns + 1];
			for (int i = 0; i < nbColumns; i++) {
				x[i + 1] = x[i] + cm.getColumn(i).getWidth();
			}
			Rectangle clip = g.getClipBounds();
			int col = 0;
			while (col < nbColumns) {
				List<ColumnGroup> groups = gheader().groupsOf(cm.getColumn(col));
				// the column's own header, under its groups
				int y = groups.size() * levelHeight;
				paintCell(g, clip, cm.getColumn(col).getHeaderValue(), col,
						new Rectangle(x[col], y, x[col + 1] - x[col], header.getHeight() - y));
				col++;
			}
			// the groups: one cell per run of neighbouring columns under the same group
			for (int level = 0; level < getLevelsCount() - 1; level++) {
				col = 0;
				while (col < nbColumns) {
					List<ColumnGroup> groups = gheader().groupsOf(cm.getColumn(col));
					if (level >= groups.size()) {
						col++;
						continue;
					}
					ColumnGroup group = groups.get(level);
					int end = col + 1;
					while (end < nbColumns) {
						List<ColumnGroup> other = gheader().groupsOf(cm.getColumn(end));
						// Groups are compared by identity, so two distinct groups with the same
						// text still get separate cells. A run stops at the first column that has
						// no group at this level.
						if (level >= other.size() || other.get(level) != group) {
							break;
						}
						end++;
					}
					paintCell(g, clip, group.getText(), col,
							new Rectangle(x[col], level * levelHeight, x[end] - x[col], levelHeight));
					// Jumps past the whole run, so each group is painted once for each run of
					// neighbouring columns.
					col = end;
				}
			}
			// Renderer components are removed from the pane after painting, so none of them stays
			// attached as a child of it.
			rendererPane.removeAll();
		}

		private void paintCell(Graphics g, Rectangle clip, Object value, int column, Rectangle cell) {
			// A null clip means everything is painted. Cells entirely outside the clip are
			// skipped.
			if (clip != null && !clip.intersects(cell)) {
				return;
			}
			rendererPane.paintComponent(g, renderer(value, column), header, cell.x, cell.y, cell.width, cell.height,
					true);
		}
	}
}
