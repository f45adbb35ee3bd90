/*
 * Specializes the generic selection tree so that it always uses a LibrarySelectionTreeModel and
 * puts an "Unselect all" entry, followed by a separator, at the top of its popup menu.
 */
package org.brametro.janis.app.gui.search.cinda;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.brametro.janis.app.gui.selection.tree.SelectionTree;

public class LibrarySelectionTree extends SelectionTree {

    private JMenuItem menuItemUnselectAll = null;

    public LibrarySelectionTree() {
        super(
                new LibrarySelectionTreeModel());
    }

    /**
     * The cast relies on the constructor having passed a LibrarySelectionTreeModel to the
     * superclass.
     */
    public LibrarySelectionTreeModel getLibrarySelectionTreeModel() {
        return (LibrarySelectionTreeModel) getSelectionTreeModel();
    }

    /**
     * Both inserts go to index 0, so the separator is pushed down by the item: the menu starts
     * with "Unselect all", then the separator, then the inherited entries.
     */
    protected void customizePopupMenu(JPopupMenu popupMenu) {
        popupMenu.insert(new JPopupMenu.Separator(), 0);
        popupMenu.insert(getMenuItemUnselectAll(), 0);
    }

    /**
     * Created once, so repeated popup customization reuses one item and one listener instead of
     * stacking duplicate listeners.
     */
    private JMenuItem getMenuItemUnselectAll() {
        if (menuItemUnselectAll == null) {
            menuItemUnselectAll = new JMenuItem();
            menuItemUnselectAll.setText("Unselect all");
            menuItemUnselectAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getLibrarySelectionTreeModel().unselectAll();
                }

            });
        }
        return menuItemUnselectAll;
    }
}
