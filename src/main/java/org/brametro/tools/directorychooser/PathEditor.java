/*
 * Edits a path in a text field that the "..." button can fill from a JFileChooser; each setPath
 * fires "path" with the old trimmed text and the new value.
 */
package org.brametro.tools.directorychooser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A label, a text field holding a path, and a "..." button choosing it with a file chooser.
 */
public class PathEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel label = new JLabel();
	private final JTextField textField = new JTextField(30);
	private final JButton browse = new JButton("...");
	private int selectionMode = JFileChooser.FILES_ONLY;

	public PathEditor() {
		super(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		add(label, c);
		// Only the text field has horizontal weight, so it takes all extra width while the label
		// and the button keep their size.
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(textField, c);
		c.gridx = 2;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		add(browse, c);
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});
	}

	private void choose() {
		JFileChooser chooser = new JFileChooser();
		// The chooser is built anew on each click, so the latest selection mode applies.
		chooser.setFileSelectionMode(selectionMode);
		String path = getPath();
		if (path.length() > 0) {
			File f = new File(path);
			// A typed folder opens in itself, and a typed file in its parent with the file
			// preselected; a bare name has no parent, and a null directory makes the chooser start
			// in the user's default one.
			chooser.setCurrentDirectory(f.isDirectory() ? f : f.getParentFile());
			chooser.setSelectedFile(f);
		}
		if (chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
			setPath(chooser.getSelectedFile().getPath());
		}
	}

	/** The text before the field. */
	public void setLabel(String text) {
		label.setText(text);
	}

	/**
	 * What may be chosen: JFileChooser.FILES_ONLY (0), DIRECTORIES_ONLY (1) or
	 * FILES_AND_DIRECTORIES (2).
	 */
	public void setSelectionMode(int mode) {
		this.selectionMode = mode;
	}

	/** The path in the field, trimmed. */
	public String getPath() {
		return textField.getText().trim();
	}

	public void setPath(String path) {
		String old = getPath();
		textField.setText(path);
		firePropertyChange("path", old, path);
	}

	/** The file of the path in the field. */
	public File getFile() {
		return new File(getPath());
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling a panel leaves its children usable, so the field and the button are switched
		// too.
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		browse.setEnabled(enabled);
	}
}
