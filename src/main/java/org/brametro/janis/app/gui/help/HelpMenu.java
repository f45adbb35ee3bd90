/*
 * Builds the Help menu: a Help item, a Help Index item, a separator and an About item, each
 * created once by a lazy getter and added in that order by the constructor. initialize then
 * registers one shared listener on the three items, which dispatches by comparing the event source
 * with the cached instances. Help and Help Index both end in Janis.showHelp(null), while About
 * opens a new about box. Any Throwable raised while building is passed to JanisErrorHandler
 * instead of being thrown.
 */
package org.brametro.janis.app.gui.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.Janis;
import org.brametro.janis.app.gui.JanisAboutBox;

public class HelpMenu extends JMenu {
	/**
	 * Loaded once when the class initialises and used for every label below; a missing key throws
	 * MissingResourceException, which the surrounding catch blocks hand to the error handler.
	 */
	private static ResourceBundle resstrings = ResourceBundle.getBundle("strings");

	class MyEventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// After their first call the getters return the already created item, so these
			// identity tests match the exact objects the listener was attached to; at most one
			// test is true per event.
			if (e.getSource() == getHelpItem())
				openHelp();
			if (e.getSource() == getHelpIndexItem())
				showHelpIndex();
			if (e.getSource() == getAboutItem())
				showAboutBox();
		};
	};

	private final MyEventHandler eventHandler = new MyEventHandler();
	private JMenuItem ivjHelpItem = null;
	private JMenuItem ivjHelpIndexItem = null;
	private JSeparator ivjJSeparatorHelpMenu1 = null;
	private JMenuItem ivjAboutItem = null;

	public HelpMenu() {
		super();
		try {
			setName("HelpMenu");
			setMnemonic('H');
			setText(resstrings.getString("menu.HelpMenu"));
			setEnabled(true);
			setActionCommand("HelpMenu");
			this.add(getHelpItem());
			this.add(getHelpIndexItem());
			this.add(getJSeparatorHelpMenu1());
			this.add(getAboutItem());
			setVisible(true);
			initialize();
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * Initializes connections
	 */
	private void initConnections() {
		getHelpItem().addActionListener(eventHandler);
		getHelpIndexItem().addActionListener(eventHandler);
		getAboutItem().addActionListener(eventHandler);
	}

	/**
	 * Return the HelpItem property value.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getHelpItem() {
		if (ivjHelpItem == null) {
			try {
				ivjHelpItem = new JMenuItem();
				ivjHelpItem.setName("HelpItem");
				ivjHelpItem.setText(resstrings.getString("menu.HelpItem"));
				ivjHelpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
				ivjHelpItem.setActionCommand("HelpItem");
				// Created disabled, and nothing in this class enables it, so while it stays
				// disabled neither a click nor the F1 accelerator reaches the handler from this
				// item.
				ivjHelpItem.setEnabled(false);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjHelpItem;
	}

	/**
	 * Return the HelpIndexItem property value.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getHelpIndexItem() {
		if (ivjHelpIndexItem == null) {
			try {
				ivjHelpIndexItem = new JMenuItem();
				ivjHelpIndexItem.setName("HelpIndexItem");
				ivjHelpIndexItem.setText(resstrings.getString("menu.HelpIndexItem"));
				// Shift+F1; this item is also created disabled and, unlike the others, gets no
				// action command.
				ivjHelpIndexItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_MASK));
				ivjHelpIndexItem.setEnabled(false);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjHelpIndexItem;
	}

	/**
	 * Return the JSeparatorHelpMenu1 property value.
	 * 
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getJSeparatorHelpMenu1() {
		if (ivjJSeparatorHelpMenu1 == null) {
			try {
				ivjJSeparatorHelpMenu1 = new JSeparator();
				ivjJSeparatorHelpMenu1.setName("JSeparatorHelpMenu1");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJSeparatorHelpMenu1;
	}

	/**
	 * Return the AboutItem property value.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAboutItem() {
		if (ivjAboutItem == null) {
			try {
				ivjAboutItem = new JMenuItem();
				ivjAboutItem.setName("AboutItem");
				ivjAboutItem.setText(resstrings.getString("menu.AboutItem"));
				// Ctrl+F1; the About item is left enabled, so of the three it is the one that
				// fires as built.
				ivjAboutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK));
				ivjAboutItem.setActionCommand("AboutItem");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAboutItem;
	}

	/**
	 * Initializes the menu.
	 */
	private void initialize() {
		initConnections();
	}

	private void openHelp() {
	  Janis.showHelp(null);
	}

	private void showHelpIndex() {
	  Janis.showHelp(null);
	}

	/**
	 * Public, so other code can open the box directly; each call logs the request and shows a
	 * fresh about box instead of reusing one.
	 */
	public void showAboutBox() {
		Trace.user.info("Help About");
		JanisAboutBox aJanisAboutBox = new JanisAboutBox();
		aJanisAboutBox.setVisible(true);
	}
}
