/*
 * Scrolls a tree table after a node expands, so that the expanded row and its shown descendants
 * come into view. treeExpanded keeps the event in a field and queues this same object on the Swing
 * event thread; run then reads the field, measures rows and clears it. The scroll area is the
 * union of the column 0 cell rectangles of the expanded path and of each visible descendant,
 * gathered by a recursive walk of the tree model. Collapse events are ignored.
 */
package org.brametro.janis.app.gui.selection.tree;

import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Make new nodes visible by automatically scrolling (current Tree)
 */
public class JTreeTableExpansionListener implements TreeExpansionListener, Runnable {
    private static final Logger logger = Logger.getLogger(JTreeTableExpansionListener.class);
    private final JTreeTable treeTable;
    private TreeExpansionEvent event;
    public JTreeTableExpansionListener(JTreeTable treeTable) {
        this.treeTable=treeTable;
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        // The event goes into a field because run takes no argument; a second expansion before the
        // queued run replaces it.
        this.event = event;
        // Deferred to a later pass of the event thread, after the current expansion handling has
        // finished.
        SwingUtilities.invokeLater(this);
    }

    @Override
    public void run() {
        try {
            // Several expansions in a row queue several runs for the one kept event; the first
            // run handles it and clears it, the others have nothing to do.
            if (event == null) {
                return;
            }
            TreePath path = event.getPath();
            Rectangle bounds = getPathBounds(path);
            addChildPathToBounds(bounds, path);
            // Nothing is scrolled when no measured row has any area, for example when the expanded
            // path itself has no row.
            if (!bounds.isEmpty()) {
                treeTable.scrollRectToVisible(bounds);
            }
            // Cleared only after a successful scroll; if an exception is thrown the event stays
            // set, and a later queued run handles it again.
            event = null;
        } catch (Throwable t) {
            logger.error("run",t);
        }
    }
    /**
     * Walks the model depth-first from the path, adding each visible child's rectangle to bounds
     * in place; children that are not visible are neither measured nor descended into.
     */
    private void addChildPathToBounds(Rectangle bounds, TreePath path) {
        JTree tree = treeTable.getTree();
        TreeModel model = tree.getModel();
        int nbChild = model.getChildCount(path.getLastPathComponent());
        for (int i = 0; i < nbChild; i++) {
            Object child = model.getChild(path.getLastPathComponent(), i);
            TreePath childPath = path.pathByAddingChild(child);
            if (tree.isVisible(childPath)) {
                bounds.add(getPathBounds(childPath));
                addChildPathToBounds(bounds, childPath);
            }
        }
    }
    /**
     * Returns the column 0 cell rectangle of the path's row, intercell spacing included, or an
     * empty rectangle at the origin when the path has no row.
     */
    private Rectangle getPathBounds(TreePath path) {
        boolean includeSpacing = true;
        int col = 0;
        int row = treeTable.getTree().getRowForPath(path);
        if (row < 0) {
            return new Rectangle();
        }
        return treeTable.getCellRect(row, col, includeSpacing);
    }
}
