package org.brametro.janis.app.gui.computation;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.brametro.janis.data.calculus.EquationsPool;

/**
 * The Computations menu: the computations dialog, the products by E and sqrt(E), then one item per
 * equation of the pool (rebuilt each time the menu opens, so new equations show).
 */
public class ComputationsMenu extends JMenu {
	public static final long serialVersionUID = 5350643909130537284L;

	private ActionListener menuItemListener = null;

	public ComputationsMenu(String text) {
		super(text);
		rebuild();
		addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				rebuild();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
	}

	/**
	 * Sets the listener of the items (kept for the items of the equations added later).
	 */
	public void setMenuItemListener(ActionListener listener) {
		// Rebuilding attaches the new listener to the items already shown.
		this.menuItemListener = listener;
		rebuild();
	}

	/**
	 * removeAll comes first so that opening the menu again does not duplicate items. Every item is
	 * rebuilt, so each one gets the current listener through addItem.
	 */
	private void rebuild() {
		removeAll();
		ComputationsMenuItem computations = new ComputationsMenuItem();
		computations.setName("JMenuItemComputations");
		addItem(computations);
		addSeparator();
		addItem(new MultEMenuItem());
		addItem(new SqrtEMenuItem());
		// The separator before the equations is added only when the pool has at least one entry.
		boolean first = true;
		for (EquationsPool.EquationsPoolEntry entry : EquationsPool.getInstance().getEquationsPoolEntries()) {
			if (first) {
				addSeparator();
				first = false;
			}
			addItem(new EquationMenuItem(entry.getEquation()));
		}
	}

	/**
	 * With no listener set yet, items are added without one.
	 */
	private void addItem(javax.swing.JMenuItem item) {
		if (menuItemListener != null) {
			item.addActionListener(menuItemListener);
		}
		add(item);
	}
}
