package org.brametro.janis.app.gui.help;

import java.awt.Component;

/**
 * Shows the help pages.
 */
public interface HelpViewer {

	/**
	 * Shows the help about a component.
	 */
	public void showHelp(Component aComponent);

	/**
	 * Shows the help index.
	 */
	public void showHelpIndex();
}
