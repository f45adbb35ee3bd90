/*
 * Panel that edits the identifier of a serialized base: a folder path and a check box, selected by
 * default, for whether the base stores the charts of nuclides. getBaseId validates the path and
 * builds the identifier. getConnectionId adds the rule that the folder must already exist, and it
 * wraps any editor error as a connection editor error. initialValues and saveValues restore and
 * store both entries in the settings, under keys built from a radical that the caller gives.
 */
package org.brametro.janis.app.gui.database;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.connection.ConnectionIdEditor;
import org.brametro.janis.app.gui.connection.ConnectionIdEditorException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.serialized.SerializedBaseId;
import org.brametro.tools.directorychooser.PathEditor;

/**
 * Editor of a serialized base: the folder that holds it and whether it keeps the charts of
 * nuclides of its categories.
 */
public class SerializedBaseIdEditor extends JPanel implements BaseIdEditor, ConnectionIdEditor {
	public static final long serialVersionUID = 5350643909130537284L;

	private final PathEditor pathEditor = new PathEditor();

	private final JCheckBox jCheckBoxMatrix = new JCheckBox("Store the charts of nuclides");

	public SerializedBaseIdEditor() {
		super(new GridBagLayout());
		setName("SerializedBaseIdEditor");
		pathEditor.setName("PathEditorSerialized");
		pathEditor.setSelectionMode(1);
		pathEditor.setLabel("Base folder :");
		jCheckBoxMatrix.setSelected(true);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(4, 4, 4, 4);
		add(pathEditor, gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(4, 4, 4, 4);
		add(jCheckBoxMatrix, gbc);
	}

	public BaseId getBaseId(String label) throws BaseIdEditorException {
		String path = pathEditor.getPath();
		// An empty path is refused. The exception names the path editor as the component
		// concerned.
		if (path.length() <= 0) {
			throw new BaseIdEditorException("Please enter the folder of the base", pathEditor);
		}
		File folder = new File(path);
		// A path that does not exist yet is accepted here, so a new base folder can be named. Only
		// an existing path that is not a folder, such as a plain file, is rejected.
		if (folder.exists() && !folder.isDirectory()) {
			throw new BaseIdEditorException("Check path : " + path + " is not a directory", pathEditor);
		}
		return new SerializedBaseId(label, folder, jCheckBoxMatrix.isSelected());
	}

	public JanisConnectionId getConnectionId(String label) throws ConnectionIdEditorException {
		try {
			BaseId result = getBaseId(label);
			// The base id is built first, so its own checks run first. The folder must then
			// already exist, so a connection cannot point at a folder that is still to be created.
			if (!new File(pathEditor.getPath()).isDirectory()) {
				throw new ConnectionIdEditorException("Check path : " + pathEditor.getPath() + " doesn't exist", pathEditor);
			}
			return result;
		} catch (BaseIdEditorException e) {
			throw new ConnectionIdEditorException(e);
		}
	}

	public void initialValues(String keyRadical) {
		// Keys are the radical followed by ".path" and ".matrix". For example, the radical "base"
		// gives "base.path" and "base.matrix", and saveValues uses the same keys.
		JanisSettings.getInstance().restorePathEditor(keyRadical + ".path", pathEditor);
		JanisSettings.getInstance().restoreJCheckBox(keyRadical + ".matrix", jCheckBoxMatrix);
	}

	public void saveValues(String keyRadical) {
		JanisSettings.getInstance().storePathEditor(keyRadical + ".path", pathEditor);
		JanisSettings.getInstance().storeJCheckBox(keyRadical + ".matrix", jCheckBoxMatrix);
	}
}
