package org.brametro.tools;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree helpers.
 */
public final class JTreeToolbox {

	private JTreeToolbox() {
	}

	/** Opens every node of the tree. */
	public static void expandAll(JTree tree) {
		Object root = tree.getModel().getRoot();
		if (root != null) {
			expandTreePath(tree, new TreePath(root), -1);
		}
	}

	/** Closes every node under the root. */
	public static void collapseAll(JTree tree) {
		// From the bottom up, so rows not yet visited keep their numbers.
		for (int row = tree.getRowCount() - 1; row >= 0; row--) {
			tree.collapseRow(row);
		}
		// With the root hidden, a collapsed root would show nothing; it is opened again to show
		// the first level.
		if (tree.isRootVisible() == false && tree.getModel().getRoot() != null) {
			tree.expandPath(new TreePath(tree.getModel().getRoot()));
		}
	}

	/**
	 * Opens the path and its descendants down to the given depth (-1: all levels).
	 */
	public static void expandTreePath(JTree tree, TreePath path, int depth) {
		if (path == null) {
			return;
		}
		TreeModel model = tree.getModel();
		Object node = path.getLastPathComponent();
		// Leaves cannot be opened.
		if (model.isLeaf(node)) {
			return;
		}
		tree.expandPath(path);
		// Depth 0 opens only this path; depth 1 opens its children as well.
		if (depth == 0) {
			return;
		}
		int n = model.getChildCount(node);
		for (int i = 0; i < n; i++) {
			// -1 stays -1 for all levels.
			expandTreePath(tree, path.pathByAddingChild(model.getChild(node, i)), depth < 0 ? -1 : depth - 1);
		}
	}
}
