package org.brametro.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Shows popup menus where they fit on the screen.
 */
public final class PopupMenuToolbox {

	private PopupMenuToolbox() {
	}

	/**
	 * Shows the popup at the mouse, moved so that it stays on the screen.
	 */
	public static void showEnsureVisible(JPopupMenu popup, MouseEvent e) {
		Point p = getSuitablePoint(popup, e);
		popup.show(e.getComponent(), p.x, p.y);
	}

	/**
	 * Where to show the popup (in the coordinates of the event's component) so that it opens at
	 * the mouse and stays on the screen.
	 */
	public static Point getSuitablePoint(JPopupMenu popup, MouseEvent e) {
		Component c = e.getComponent();
		Point p = new Point(e.getX(), e.getY());
		// With no screen, or the component not shown, there is nothing to fit, so the mouse point
		// is given unchanged.
		if (GraphicsEnvironment.isHeadless() || !c.isShowing()) {
			return p;
		}
		Dimension size = popup.getPreferredSize();
		Point onScreen = new Point(p);
		SwingUtilities.convertPointToScreen(onScreen, c);
		// Bounds of the screen the component is on, in screen coordinates, so this works with
		// several monitors.
		Rectangle screen = c.getGraphicsConfiguration().getBounds();
		if (onScreen.x + size.width > screen.x + screen.width) {
			// The popup opens on the other side of the mouse rather than being pushed to the edge:
			// 200 pixels wide at 50 from the right edge, it opens leftward.
			p.x -= size.width;
		}
		if (onScreen.y + size.height > screen.y + screen.height) {
			p.y -= size.height;
		}
		return p;
	}
}
