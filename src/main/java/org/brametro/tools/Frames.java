package org.brametro.tools;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.brametro.settings.Settings;

/**
 * The open windows of the application: their icon, and their size, position and split pane
 * dividers, kept in the settings from one session to the next (keys "frames.&lt;class
 * name&gt;.x", ".y", ".width", ".height", ".maximized", ".split0"...).
 */
public final class Frames {

	private static final Logger logger = Logger.getLogger(Frames.class);

	private static final String PREFIX = "frames.";

	/** The one register of open windows. */
	public static final Frames instance = new Frames();

	/**
	 * Only read or changed in synchronized methods, under the lock of instance.
	 */
	private final List<Window> windows = new ArrayList<Window>();

	private Frames() {
	}

	/**
	 * Sets the icon of the frame, registers it, and gives it back its size, position and split
	 * pane dividers of last time.
	 *
	 * @param clazz the class the values are kept for
	 * @param iconPath resource path of the icon ("/images/icon.png")
	 * @return whether size or position were restored
	 */
	public static boolean initializeJFrame(Class<?> clazz, JFrame frame, String iconPath, JSplitPane... splitPanes) {
		// A path without a leading '/' is looked up in the package of clazz.
		URL iconUrl = clazz.getResource(iconPath);
		if (iconUrl != null) {
			frame.setIconImage(new ImageIcon(iconUrl).getImage());
		} else {
			logger.warn("Icon not found : " + iconPath);
		}
		instance.register(frame);
		// Frames of the same class share their values. saveValues keys on window.getClass(), so
		// values are found again only when clazz is the frame's own class.
		String key = PREFIX + clazz.getName();
		boolean restored = restoreBounds(key, frame);
		// Maximized only after the bounds are set, so leaving the maximized state returns to the
		// restored bounds.
		if (restored && getBoolean(key + ".maximized")) {
			frame.setExtendedState(frame.getExtendedState() | Frame.MAXIMIZED_BOTH);
		}
		restoreSplitPanes(key, splitPanes);
		return restored;
	}

	/**
	 * Registers the dialog and gives it back its size and position of last time.
	 */
	public static void initializeJDialog(JDialog dialog) {
		instance.register(dialog);
		// Same key as saveValues: the dialog's runtime class.
		restoreBounds(PREFIX + dialog.getClass().getName(), dialog);
	}

	/**
	 * Keeps the size, position and split pane dividers of the window in the settings.
	 */
	public static void saveValues(Window window, JSplitPane... splitPanes) {
		String key = PREFIX + window.getClass().getName();
		try {
			boolean maximized = window instanceof Frame
					&& (((Frame) window).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
			// Maximized bounds are not kept, so the last normal bounds stay for the next session.
			if (!maximized) {
				Rectangle r = window.getBounds();
				Settings.setInt(key + ".x", r.x);
				Settings.setInt(key + ".y", r.y);
				Settings.setInt(key + ".width", r.width);
				Settings.setInt(key + ".height", r.height);
			}
			if (window instanceof Frame) {
				Settings.setBoolean(key + ".maximized", maximized);
			}
			for (int i = 0; i < splitPanes.length; i++) {
				Settings.setInt(key + ".split" + i, splitPanes[i].getDividerLocation());
			}
		} catch (RuntimeException e) {
			logger.warn("Cannot save values of " + key + " : " + e);
		}
	}

	/**
	 * Updates the look and feel of every open window.
	 */
	public void triggerUpdateComponentTreeUI() {
		// Walks a copy, so windows closed during the update do not change the list being walked.
		for (Window w : getWindows()) {
			SwingUtilities.updateComponentTreeUI(w);
		}
	}

	private synchronized List<Window> getWindows() {
		return new ArrayList<Window>(windows);
	}

	private synchronized void register(final Window window) {
		// A second registration would add a second close listener.
		if (windows.contains(window)) {
			return;
		}
		windows.add(window);
		// windowClosed comes after dispose; the window then leaves the register.
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				unregister(window);
			}
		});
	}

	private synchronized void unregister(Window window) {
		windows.remove(window);
	}

	private static boolean restoreBounds(String key, Window window) {
		try {
			boolean hasPosition = Settings.hasValue(key + ".x") && Settings.hasValue(key + ".y");
			boolean hasSize = Settings.hasValue(key + ".width") && Settings.hasValue(key + ".height");
			// Size and position are restored each on its own, when both of their keys are present.
			if (hasSize) {
				window.setSize(Settings.getInt(key + ".width"), Settings.getInt(key + ".height"));
			}
			if (hasPosition) {
				window.setLocation(Settings.getInt(key + ".x"), Settings.getInt(key + ".y"));
			}
			return hasPosition || hasSize;
		} catch (RuntimeException e) {
			logger.warn("Cannot restore values of " + key + " : " + e);
			return false;
		}
	}

	private static void restoreSplitPanes(String key, JSplitPane[] splitPanes) {
		// Pane i takes the value saved for pane i, so panes must be passed in the same order as
		// when saved.
		for (int i = 0; i < splitPanes.length; i++) {
			try {
				if (Settings.hasValue(key + ".split" + i)) {
					splitPanes[i].setDividerLocation(Settings.getInt(key + ".split" + i));
				}
			} catch (RuntimeException e) {
				logger.warn("Cannot restore divider of " + key + " : " + e);
			}
		}
	}

	private static boolean getBoolean(String key) {
		try {
			// A missing or unreadable value gives false.
			return Settings.hasValue(key) && Settings.getBoolean(key);
		} catch (RuntimeException e) {
			return false;
		}
	}
}
