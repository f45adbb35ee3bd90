package org.brametro.janis.app.gui.selection.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.brametro.janis.ui.selection.SelectionTreeTableNode;

/**
 * Renders the nodes of a selection tree: the node label, without folder or leaf icons, and the
 * node's refs as tool tip.
 */
public class SelectionTreeCellRenderer extends DefaultTreeCellRenderer {
	public static final long serialVersionUID = 5350643909130537284L;

	public SelectionTreeCellRenderer() {
		super();
		// Without icons, only the label is drawn.
		setLeafIcon(null);
		setOpenIcon(null);
		setClosedIcon(null);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// The label is String.valueOf(value), so a null node shows as "null".
		setText(String.valueOf(value));
		if (value instanceof SelectionTreeTableNode) {
			SelectionTreeTableNode node = (SelectionTreeTableNode) value;
			// Swing shows a renderer tool tip only if the tree is registered with ToolTipManager.
			setToolTipText(node.getRelRefs() == null ? null : node.getRelRefs().toShortString());
		} else {
			// Cleared because this one renderer is reused for every node; otherwise an earlier
			// node's tool tip would remain.
			setToolTipText(null);
		}
		return this;
	}
}
