package org.brametro.janis.app.gui.renderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.viewer.Viewer;

/**
 * Popup menu of the tabs of a data window: close the tab, the other tabs or all of them. Closing a
 * tab stops showing its data with its producer.
 */
public class TabsPopupMenu extends MouseAdapter {

	private final Renderer renderer;

	private final JTabbedPane tabbedPane;

	/** tab the menu was opened on */
	private int tabIndex = -1;

	private JPopupMenu popupMenu;

	public TabsPopupMenu(Renderer renderer, JTabbedPane tabbedPane) {
		this.renderer = renderer;
		this.tabbedPane = tabbedPane;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Press and release both check, since which of them is the popup trigger depends on the
		// platform.
		maybeShowPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		// Kept for closeTabs, which runs later when a menu item fires; a click outside every tab
		// gives -1 and no menu.
		tabIndex = tabbedPane.indexAtLocation(e.getX(), e.getY());
		if (tabIndex < 0) {
			return;
		}
		getPopupMenu().show(tabbedPane, e.getX(), e.getY());
	}

	private JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			JMenuItem close = new JMenuItem("Close");
			close.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeTabs(false, true);
				}
			});
			popupMenu.add(close);
			JMenuItem closeOthers = new JMenuItem("Close others");
			closeOthers.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeTabs(true, false);
				}
			});
			popupMenu.add(closeOthers);
			JMenuItem closeAll = new JMenuItem("Close all");
			closeAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeTabs(true, true);
				}
			});
			popupMenu.add(closeAll);
		}
		return popupMenu;
	}

	/**
	 * Closes the tab the menu was opened on and/or the other tabs.
	 */
	private void closeTabs(boolean others, boolean clicked) {
		try {
			// Viewers are gathered before any is closed, so closing cannot shift the indexes the
			// loop compares with tabIndex.
			List<Viewer> toClose = new ArrayList<Viewer>();
			for (int i = 0; i < tabbedPane.getTabCount(); i++) {
				Component c = tabbedPane.getComponentAt(i);
				if (!(c instanceof Viewer)) {
					continue;
				}
				// (false, true) closes only the clicked tab, (true, false) all but it, and (true,
				// true) every Viewer tab.
				if (((i == tabIndex) && clicked) || ((i != tabIndex) && others)) {
					toClose.add((Viewer) c);
				}
			}
			for (Viewer v : toClose) {
				renderer.closeViewer(v);
			}
		} catch (Throwable t) {
			// Any Throwable ends up here; viewers after a failing one stay open.
			JanisErrorHandler.catchError(t);
		}
	}
}
