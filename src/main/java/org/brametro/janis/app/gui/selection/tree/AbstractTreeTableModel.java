package org.brametro.janis.app.gui.selection.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.brametro.janis.ui.selection.TreeTableModel;

/**
 * Base of a {@link TreeTableModel}: keeps the root and the tree model listeners. Subclasses give
 * the children and the columns; the column whose class is TreeTableModel holds the tree and is the
 * only editable one (so that it can expand and collapse).
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

	protected Object root;

	/**
	 * Listeners are stored under TreeModelListener.class, so subclasses must use that key to find
	 * them when firing events.
	 */
	protected final EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	/**
	 * A node with no children counts as a leaf, even if it could later get some.
	 */
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		// the nodes are not edited through the tree
	}

	/**
	 * Returns -1 for a null parent or child, or when no child matches. The search is linear by
	 * equals, so with equal children the first index wins.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		if ((parent == null) || (child == null)) {
			return -1;
		}
		int nb = getChildCount(parent);
		for (int i = 0; i < nb; i++) {
			if (child.equals(getChild(parent, i))) {
				return i;
			}
		}
		return -1;
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	/**
	 * A subclass must return TreeTableModel.class for its tree column. Otherwise no column is
	 * editable and clicks never reach the tree.
	 */
	public Class<?> getColumnClass(int column) {
		return Object.class;
	}

	public boolean isCellEditable(Object node, int column) {
		return getColumnClass(column) == TreeTableModel.class;
	}

	public void setValueAt(Object aValue, Object node, int column) {
		// read-only by default
	}
}
