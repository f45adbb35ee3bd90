package org.brametro.janis.app.gui.selection.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.brametro.janis.ui.selection.TreeTableModel;
import org.brametro.janis.ui.selection.TreeTableModelAdapter;

/**
 * A table whose first column (the one of class TreeTableModel) draws a tree. The rows of the table
 * are the visible rows of the tree; the table selection and the tree selection are one.
 */
public class JTreeTable extends JTable {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final int DEFAULT_ROW_HEIGHT = 18;

	/** the tree drawn in the tree column */
	protected final TreeTableCellRenderer tree;

	public JTreeTable(TreeTableModel treeTableModel) {
		super();
		tree = new TreeTableCellRenderer(treeTableModel);
		// The tree is created first because the adapter needs it.
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

		// One selection for both: the tree selection model keeps the list selection model used by
		// the table.
		ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
		tree.setSelectionModel(selectionWrapper);
		setSelectionModel(selectionWrapper.getListSelectionModel());

		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		// A height below 1 means the tree has no fixed row height. The renderer finds a row at
		// visibleRow * row height, so a fixed height is required.
		if (tree.getRowHeight() < 1) {
			setRowHeight(DEFAULT_ROW_HEIGHT);
		}
		tree.addTreeExpansionListener(new JTreeTableExpansionListener(this));
	}

	/**
	 * @return the tree drawn in the tree column
	 */
	public JTree getTree() {
		return tree;
	}

	/**
	 * Shows or hides the lines between the rows.
	 */
	public void setVisibleHorizontalLines(boolean visible) {
		setShowHorizontalLines(visible);
		if (visible) {
			setGridColor(UIManager.getColor("Table.gridColor") != null ? UIManager.getColor("Table.gridColor") : getGridColor());
		}
		repaint();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// JTable's constructor calls updateUI before the tree field is assigned, so tree can still
		// be null here.
		if (tree != null) {
			tree.updateUI();
			// the look and feel may have changed the tree row height
			setRowHeight(getRowHeight());
		}
	}

	/**
	 * The tree and the table share the same row height.
	 */
	@Override
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		// The check stops the table and tree setRowHeight methods from calling each other without
		// end.
		if ((tree != null) && (tree.getRowHeight() != rowHeight)) {
			tree.setRowHeight(getRowHeight());
		}
	}

	/**
	 * The tree column is "edited" by the tree itself, so that a click expands or collapses. The
	 * editing row is hidden from painting to avoid the editor being painted over the renderer.
	 */
	@Override
	public int getEditingRow() {
		return (getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
	}

	/**
	 * Renderer of the tree column: the tree, translated so that the asked row is drawn.
	 */
	public class TreeTableCellRenderer extends JTree implements TableCellRenderer {
		public static final long serialVersionUID = 5350643909130537284L;

		/** row to draw */
		protected int visibleRow;

		public TreeTableCellRenderer(TreeTableModel model) {
			super(model);
		}

		@Override
		public void updateUI() {
			super.updateUI();
			TreeCellRenderer tcr = getCellRenderer();
			if (tcr instanceof DefaultTreeCellRenderer) {
				DefaultTreeCellRenderer dtcr = (DefaultTreeCellRenderer) tcr;
				dtcr.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
				dtcr.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
			}
		}

		@Override
		public void setRowHeight(int rowHeight) {
			// Non-positive heights are ignored, so the tree always keeps a fixed height. JTable
			// also rejects heights below 1.
			if (rowHeight > 0) {
				super.setRowHeight(rowHeight);
				if ((JTreeTable.this.getRowHeight() != rowHeight)) {
					JTreeTable.this.setRowHeight(getRowHeight());
				}
			}
		}

		/**
		 * The tree is as high as the table.
		 */
		@Override
		public void setBounds(int x, int y, int w, int h) {
			// y is forced to 0 and the height to the whole table, so any row can be painted after
			// paint translates the graphics.
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		@Override
		public void paint(Graphics g) {
			// Example: row 3 with 18-pixel rows shifts the drawing up by 54, so that row lands in
			// the cell.
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// The cell background follows the table selection, not the tree's.
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			visibleRow = row;
			return this;
		}
	}

	/**
	 * Editor of the tree column: it forwards the mouse press to the tree (expand, collapse) and
	 * never really edits.
	 */
	public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
		public static final long serialVersionUID = 5350643909130537284L;

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c) {
			return tree;
		}

		public Object getCellEditorValue() {
			return null;
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				// Finds the tree column and converts the mouse x into tree coordinates by
				// subtracting the column's left edge. y is passed unchanged because the tree
				// starts at the table's top.
				for (int counter = getColumnCount() - 1; counter >= 0; counter--) {
					if (getColumnClass(counter) == TreeTableModel.class) {
						int x = me.getX() - getCellRect(0, counter, true).x;
						MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
								x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton());
						tree.dispatchEvent(newME);
						break;
					}
				}
			}
			// Always false, so the table never enters editing and the click only reaches the tree.
			return false;
		}
	}

	/**
	 * Tree selection model whose list selection model is the one of the table: a table selection
	 * change selects the paths of the selected rows.
	 */
	class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {
		public static final long serialVersionUID = 5350643909130537284L;

		/** true while the tree paths are being updated from the rows */
		protected boolean updatingListSelectionModel;

		public ListToTreeSelectionModelWrapper() {
			super();
			getListSelectionModel().addListSelectionListener(new ListSelectionHandler());
		}

		ListSelectionModel getListSelectionModel() {
			return listSelectionModel;
		}

		@Override
		public void resetRowSelection() {
			// The base method rewrites the list selection from the paths. The flag keeps the
			// resulting list event from rebuilding the paths.
			if (!updatingListSelectionModel) {
				updatingListSelectionModel = true;
				try {
					super.resetRowSelection();
				} finally {
					updatingListSelectionModel = false;
				}
			}
		}

		protected void updateSelectedPathsFromSelectedRows() {
			if (!updatingListSelectionModel) {
				updatingListSelectionModel = true;
				try {
					// Both values are -1 when nothing is selected, and then the selection is just
					// cleared.
					int min = listSelectionModel.getMinSelectionIndex();
					int max = listSelectionModel.getMaxSelectionIndex();
					clearSelection();
					if ((min != -1) && (max != -1)) {
						for (int counter = min; counter <= max; counter++) {
							if (listSelectionModel.isSelectedIndex(counter)) {
								// Rows with no path are skipped.
								TreePath selPath = tree.getPathForRow(counter);
								if (selPath != null) {
									addSelectionPath(selPath);
								}
							}
						}
					}
				} finally {
					updatingListSelectionModel = false;
				}
			}
		}

		class ListSelectionHandler implements ListSelectionListener {
			public void valueChanged(ListSelectionEvent e) {
				updateSelectedPathsFromSelectedRows();
			}
		}
	}
}
