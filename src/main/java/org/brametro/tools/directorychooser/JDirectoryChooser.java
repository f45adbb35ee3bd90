package org.brametro.tools.directorychooser;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * A file chooser for folders.
 */
public class JDirectoryChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	public JDirectoryChooser() {
		setFileSelectionMode(DIRECTORIES_ONLY);
	}

	/**
	 * Shows the chooser; {@link #APPROVE_OPTION} (0) when a folder was chosen.
	 */
	public int showDialog(Component parent) {
		// "Select" is the text of the approve button.
		return showDialog(parent, "Select");
	}
}
