/*
 * A selection tree for the weighting dialog, backed by a WeightingSelectionTreeModel whose single
 * Selected column holds the tick state, with an extra popup action that clears all ticks.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.brametro.janis.app.gui.selection.tree.SelectionTree;

public class WeightingSelectionTree
    extends SelectionTree {
    private JMenuItem menuItemUnselectAll = null;

    public WeightingSelectionTree() {
        super(new WeightingSelectionTreeModel());
    }

    public WeightingSelectionTreeModel getWeightingSelectionTreeModel() {
        return (WeightingSelectionTreeModel) getSelectionTreeModel();
    }

    @Override
    protected void customizePopupMenu(JPopupMenu popupMenu) {
        // old menu items are kept, the new one are added at the beginning
        popupMenu.insert(new JPopupMenu.Separator(), 0); // separator: custom items / default items
        popupMenu.insert(getMenuItemUnselectAll(), 0);
    }

    /**
     * The item is created once and then reused, so each popup customization inserts the same
     * instance.
     */
    private JMenuItem getMenuItemUnselectAll() {
        if (menuItemUnselectAll == null) {
            menuItemUnselectAll = new JMenuItem();
            menuItemUnselectAll.setText("Unselect all");
            menuItemUnselectAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getWeightingSelectionTreeModel().unselectAll();
                }
            });
        }
        return menuItemUnselectAll;
    }

}
