package org.brametro.tools;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Placing and closing of windows.
 */
public final class WindowToolbox {

	private static final String ACTION_CLOSE_ON_ESC = "closeOnEsc";

	private WindowToolbox() {
	}

	/**
	 * Makes the Escape key close the window, as its close button does (the window gets a
	 * WINDOW_CLOSING event).
	 */
	public static void addESCHandler(final RootPaneContainer window) {
		JComponent root = window.getRootPane();
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component of the window has the
		// focus.
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				ACTION_CLOSE_ON_ESC);
		root.getActionMap().put(ACTION_CLOSE_ON_ESC, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// The container must also be a Window, such as JFrame or JDialog, or this cast
				// fails when Escape is pressed.
				Window w = (Window) window;
				// A closing event leaves the choice to the window's default close operation and
				// its listeners.
				w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	/** Puts the window in the middle of the screen. */
	public static void centerWindowOnScreen(Window window) {
		Rectangle screen = getScreenBounds();
		Dimension size = window.getSize();
		int x = screen.x + (screen.width - size.width) / 2;
		int y = screen.y + (screen.height - size.height) / 2;
		// A window larger than the screen gets its top-left corner clamped to the screen's, so the
		// title bar stays visible.
		window.setLocation(Math.max(screen.x, x), Math.max(screen.y, y));
	}

	/**
	 * Sizes the window to the given share (0 to 1) of the screen, and centres it.
	 */
	public static void fillScreen(Window window, double proportion) {
		Rectangle screen = getScreenBounds();
		// A proportion of 0.8 on a 1920x1080 area gives 1536x864.
		window.setSize((int) (screen.width * proportion), (int) (screen.height * proportion));
		centerWindowOnScreen(window);
	}

	private static Rectangle getScreenBounds() {
		if (GraphicsEnvironment.isHeadless()) {
			// A headless environment has no screen, so a fixed 1024x768 area is used.
			return new Rectangle(0, 0, 1024, 768);
		}
		// The maximum window bounds leave out taskbars and docks.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}
}
