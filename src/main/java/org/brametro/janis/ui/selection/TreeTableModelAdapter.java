package org.brametro.janis.ui.selection;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Shows a TreeTableModel as a table: the rows are the rows the tree currently shows, so the
 * table follows the expansions and the changes of the tree.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Rows come from this tree, so the table always has as many rows as the tree shows.
     */
    private final JTree tree;
    private final TreeTableModel treeTableModel;

    public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
        this.tree = tree;
        this.treeTableModel = treeTableModel;

        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                // Expansion and collapse change which nodes are rows, so the whole table is
                // refreshed.
                fireTableDataChanged();
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });

        // The tree updates its rows on the same events; the table is told afterwards, once the
        // tree is up to date.
        treeTableModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeNodesInserted(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeStructureChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
        });
    }

    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return treeTableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return treeTableModel.getColumnClass(column);
    }

    public int getRowCount() {
        // Only visible rows count; children of collapsed nodes are not rows.
        return tree.getRowCount();
    }

    /** The node shown at a row, null past the last row. */
    public Object nodeForRow(int row) {
        TreePath treePath = tree.getPathForRow(row);
        // JTree gives a null path for a row outside its rows.
        return (treePath == null) ? null : treePath.getLastPathComponent();
    }

    public Object getValueAt(int row, int column) {
        Object node = nodeForRow(row);
        return (node == null) ? null : treeTableModel.getValueAt(node, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Object node = nodeForRow(row);
        return node != null && treeTableModel.isCellEditable(node, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Object node = nodeForRow(row);
        if (node != null) treeTableModel.setValueAt(value, node, column);
    }

    /**
     * Tells the table after the pending events are handled, so the tree has already updated its
     * rows.
     */
    protected void delayedFireTableDataChanged() {
        // Runs on the event dispatch thread after the events already queued, including the tree's
        // own update from the same model event.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireTableDataChanged();
            }
        });
    }
}
