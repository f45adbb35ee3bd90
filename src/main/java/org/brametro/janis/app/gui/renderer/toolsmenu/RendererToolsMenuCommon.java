/*
 * Builds the shared tools entries (Weighting, Computations, Searches, compare and load-own-data)
 * and inserts them into a menu bar menu or a popup menu. Every item gets the same listener, which
 * passes each action to the abstract handleActionEvent, so each subclass decides in one place what
 * a click does. Each getter makes a new component on each call, so every insertion adds its own
 * fresh items. The context passed to the constructor is kept for subclasses to use while handling
 * events.
 */
package org.brametro.janis.app.gui.renderer.toolsmenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.brametro.janis.app.gui.compare.CompareWithEvaluatedMenuItem;
import org.brametro.janis.app.gui.compare.CompareWithExperimentalMenuItem;
import org.brametro.janis.app.gui.computation.ComputationsMenu;
import org.brametro.janis.app.gui.computation.ComputationsMenuItem;
import org.brametro.janis.app.gui.owndata.LoadOwnDataMenuItem;
import org.brametro.janis.app.gui.search.SearchesMenu;
import org.brametro.janis.app.gui.weighting.WeightingMenuItem;

public abstract class RendererToolsMenuCommon {
    /**
     * Context given at construction; this class only stores it for subclasses.
     */
    protected RendererToolsContext context;

    /**
     * A single listener instance shared by all created items and menus, so handleActionEvent
     * receives events from every one of them.
     */
    private final ActionListener menuItemListener = new ActionListener() {
        @Override
        public void actionPerformed(final java.awt.event.ActionEvent e) {
            handleActionEvent(e);
        }
    };

    public RendererToolsMenuCommon(final RendererToolsContext context) {
        this.context = context;
    }

    /**
     * Expanded form: a submenu whose own items report to the shared listener, not a single item.
     */
    private JMenu getMenuComputations() {
        final ComputationsMenu result = new ComputationsMenu("Computations");
        result.setMnemonic('O');
        result.setMenuItemListener(menuItemListener);
        return result;
    }

    private JMenuItem getMenuItemComputations() {
        final ComputationsMenuItem result = new ComputationsMenuItem();
        result.setName("JMenuItemComputations");
        result.setMnemonic('O');
        result.setText("Computations...");
        result.addActionListener(menuItemListener);
        return result;
    }

    private JMenuItem getMenuItemWeighting() {
        final WeightingMenuItem result = new WeightingMenuItem();
        result.setName("JMenuItemWeighting");
        result.setMnemonic('W');
        result.setText("Weighting...");
        result.addActionListener(menuItemListener);
        return result;
    }

    private SearchesMenu getMenuSearches() {
        final SearchesMenu result = new SearchesMenu("Searches");
        result.setName("SearchesMenu");
        result.setMnemonic('S');
        result.setMenuItemListener(menuItemListener);
        return result;
    }

    private JMenuItem getMenuItemCompareWithEvaluated() {
        final CompareWithEvaluatedMenuItem result = new CompareWithEvaluatedMenuItem();
        result.setName("JMenuItemCompareWithEvaluated");
        result.setMnemonic('V');
        result.setText("Compare with Evaluated data");
        result.addActionListener(menuItemListener);
        return result;
    }

    private JMenuItem getMenuItemCompareWithExperimental() {
        final CompareWithExperimentalMenuItem result = new CompareWithExperimentalMenuItem();
        result.setName("JMenuItemCompareWithExperimental");
        result.setMnemonic('X');
        result.setText("Compare with Experimental data");
        result.addActionListener(menuItemListener);
        return result;
    }

    private JMenuItem getMenuItemLoadOwnData() {
        final LoadOwnDataMenuItem result = new LoadOwnDataMenuItem();
        result.setName("JMenuItemLoadOwnData");
        result.setMnemonic('W');
        result.setText("Load own data");
        result.addActionListener(menuItemListener);
        return result;
    }

    /**
     * Called for every action fired by any item this class created; implementations tell items
     * apart by the event.
     */
    public abstract void handleActionEvent(ActionEvent e);

    /**
     * @param menu
     * @param pos
     * @param expanded
     *            =true => add computations Menu else Add Computations menu item
     * @param insertSelectionDependentItems
     *            =true => also add the compare and load own data items
     */
    public void insertMenuItems(final JMenu menu, int pos, final boolean expanded,
            final boolean insertSelectionDependentItems) {
        // Every insert goes to the same pos, which pushes earlier entries down, so the final order
        // reverses the calls: with pos 0 and the flag set the menu reads Load own data, Compare
        // with Evaluated, Searches, Computations, Weighting.
        menu.insert(getMenuItemWeighting(), pos);
        if (expanded)
            menu.insert(getMenuComputations(), pos);
        else
            menu.insert(getMenuItemComputations(), pos);
        menu.insert(getMenuSearches(), pos);
        if (insertSelectionDependentItems) {
            menu.insert(getMenuItemCompareWithEvaluated(), pos);
            menu.insert(getMenuItemLoadOwnData(), pos);
        }
    }

    /**
     * Popup variant: always adds the compare and load-own-data items and has no flag to leave them
     * out.
     */
    public void insertMenuItems(final JPopupMenu menu, final int pos, final boolean expanded) {
        menu.insert(getMenuItemWeighting(), pos);
        if (expanded)
            menu.insert(getMenuComputations(), pos);
        else
            menu.insert(getMenuItemComputations(), pos);
        menu.insert(getMenuSearches(), pos);
        menu.insert(getMenuItemCompareWithEvaluated(), pos);
        menu.insert(getMenuItemLoadOwnData(), pos);
    }
}
