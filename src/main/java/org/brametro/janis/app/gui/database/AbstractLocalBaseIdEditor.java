/*
 * Builds the id of a local base from two entries stacked in one panel: a JDBC connection editor
 * for the index database and a path editor for the files folder. getBaseId checks the JDBC entries
 * first, then the folder, and passes both to the Impl, which picks the id class. getConnectionId
 * reuses getBaseId and only converts its exception. existingBasesOnly goes to the JDBC editor and
 * also decides how strictly the folder is checked. Settings are kept under two keys derived from
 * the key radical.
 */
package org.brametro.janis.app.gui.database;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.connection.ConnectionIdEditor;
import org.brametro.janis.app.gui.connection.ConnectionIdEditorException;
import org.brametro.janis.app.gui.database.jdbc.JDBCConnectionPropertiesEditor;
import org.brametro.janis.app.gui.database.jdbc.JDBCConnectionPropertiesEditorException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.BaseId;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.brametro.tools.directorychooser.PathEditor;

/**
 * Editor of a local base: the JDBC database holding its index and the folder holding its files.
 * The kind of local base (ENDF, EXFOR...) is given by the Impl that builds the id.
 */
public class AbstractLocalBaseIdEditor extends JPanel implements BaseIdEditor, ConnectionIdEditor {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Builds the id of one kind of local base.
	 */
	public interface Impl {
		public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot);
	}

	private final Impl impl;

	/** true for a base that must already exist (loading), false when it may be created (import) */
	private final boolean existingBasesOnly;

	/**
	 * Both sub-editors are created lazily by their getters; every use in this class goes through a
	 * getter, so neither field is read while still null.
	 */
	private JDBCConnectionPropertiesEditor jdbcEditor;

	private PathEditor filesRootEditor;

	public AbstractLocalBaseIdEditor(Impl impl, boolean existingBasesOnly) {
		super(new GridBagLayout());
		this.impl = impl;
		this.existingBasesOnly = existingBasesOnly;
		// existingBasesOnly must already be assigned here, because getJdbcEditor, reached from
		// initialize, passes it to the JDBC editor it creates.
		initialize();
	}

	private void initialize() {
		try {
			setName("LocalBaseIdEditor");
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			// Row 0 fills both ways with weighty 1, so the JDBC editor takes all extra height; row
			// 1 has no weighty and is only stretched across.
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.insets = new Insets(4, 4, 4, 4);
			add(getJdbcEditor(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(4, 4, 4, 4);
			add(getFilesRootEditor(), gbc);
		} catch (Throwable t) {
			// Any failure while building the layout is handed to the error handler instead of
			// escaping the constructor, so the panel may be left partly filled.
			JanisErrorHandler.catchError(t);
		}
	}

	private JDBCConnectionPropertiesEditor getJdbcEditor() {
		if (jdbcEditor == null) {
			jdbcEditor = new JDBCConnectionPropertiesEditor(existingBasesOnly);
			jdbcEditor.setName("JDBCConnectionPropertiesEditor");
			jdbcEditor.setBorder(new TitledBorder("Index database"));
		}
		return jdbcEditor;
	}

	private PathEditor getFilesRootEditor() {
		if (filesRootEditor == null) {
			filesRootEditor = new PathEditor();
			filesRootEditor.setName("FilesRootEditor");
			filesRootEditor.setSelectionMode(1);
			filesRootEditor.setLabel("Files folder :");
		}
		return filesRootEditor;
	}

	/**
	 * Checks run in order: JDBC entries, then empty folder text, then the folder on disk. With
	 * existingBasesOnly true, a path that does not exist or is a plain file is rejected. With
	 * false, a missing path passes, since the import may create it, but a path naming a plain file
	 * is still rejected.
	 */
	public BaseId getBaseId(String label) throws BaseIdEditorException {
		JDBCConnectionProperties jdbcProps;
		try {
			jdbcProps = getJdbcEditor().getJDBCConnectionProperties();
		} catch (JDBCConnectionPropertiesEditorException e) {
			// The JDBC editor's message and focus field are kept, so the caller can put the focus
			// on the wrong entry.
			throw new BaseIdEditorException(e.getMessage(), e, e.getFocus());
		}
		String filesRoot = getFilesRootEditor().getPath();
		if (filesRoot.length() <= 0) {
			throw new BaseIdEditorException("Please enter the folder of the files of the base", getFilesRootEditor());
		}
		File root = new File(filesRoot);
		if (existingBasesOnly && !root.isDirectory()) {
			throw new BaseIdEditorException("Check path : " + filesRoot + " is not a directory", getFilesRootEditor());
		}
		if (!existingBasesOnly && root.exists() && !root.isDirectory()) {
			throw new BaseIdEditorException("Check path : " + filesRoot + " is not a directory", getFilesRootEditor());
		}
		return impl.buildBaseId(label, jdbcProps, filesRoot);
	}

	/**
	 * Turns a BaseIdEditorException into a ConnectionIdEditorException with the same message and
	 * focus, so connection dialogs can use this editor too.
	 */
	public JanisConnectionId getConnectionId(String label) throws ConnectionIdEditorException {
		try {
			return getBaseId(label);
		} catch (BaseIdEditorException e) {
			throw new ConnectionIdEditorException(e);
		}
	}

	public void initialValues(String keyRadical) {
		// With key radical "import.base", the keys are "import.base.jdbc" for the JDBC editor and
		// "import.base.files_root" for the folder; saveValues uses the same two keys.
		getJdbcEditor().initialValues(keyRadical + ".jdbc");
		JanisSettings.getInstance().restorePathEditor(keyRadical + ".files_root", getFilesRootEditor());
	}

	public void saveValues(String keyRadical) {
		getJdbcEditor().saveValues(keyRadical + ".jdbc");
		JanisSettings.getInstance().storePathEditor(keyRadical + ".files_root", getFilesRootEditor());
	}
}
