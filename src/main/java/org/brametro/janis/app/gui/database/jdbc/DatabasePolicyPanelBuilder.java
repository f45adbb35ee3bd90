package org.brametro.janis.app.gui.database.jdbc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.brametro.janis.JanisSettings;
import org.brametro.jdbc.DatabasePolicyVisitor;
import org.brametro.tools.directorychooser.PathEditor;

/**
 * Builds the panel editing the JDBC URL of a database kind: the policy visits the builder.
 */
public class DatabasePolicyPanelBuilder implements DatabasePolicyVisitor {

	/**
	 * Panel of a database held in files (H2, Derby, HSQLDB, Cloudscape): the URL is the prefix of
	 * the driver followed by the path of the database.
	 */
	static class FileDatabasePanel extends JPanel implements DatabasePolicyPanel {
		public static final long serialVersionUID = 5350643909130537284L;

		private final String urlPrefix;
		private final String urlSuffixForCreation;
		private final boolean existingBasesOnly;
		private final PathEditor pathEditor = new PathEditor();

		/**
		 * @param urlSuffixForCreation appended when a new database may be created (null if none)
		 */
		FileDatabasePanel(String urlPrefix, String urlSuffixForCreation, boolean existingBasesOnly) {
			super(new GridBagLayout());
			this.urlPrefix = urlPrefix;
			this.urlSuffixForCreation = urlSuffixForCreation;
			this.existingBasesOnly = existingBasesOnly;
			pathEditor.setName("PathEditorDatabase");
			// directories and files (H2 and HSQLDB name a file prefix, Derby a folder)
			pathEditor.setSelectionMode(2);
			pathEditor.setLabel("Database path :");
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.insets = new Insets(4, 4, 4, 4);
			add(pathEditor, gbc);
		}

		public String buildJDBCUrl() throws DatabasePolicyPanelException {
			// A null path counts as empty, and surrounding spaces are dropped before any check.
			String path = pathEditor.getPath() == null ? "" : pathEditor.getPath().trim();
			if (path.length() <= 0) {
				throw new DatabasePolicyPanelException("Please enter the path of the database", pathEditor);
			}
			File f = new File(path);
			// The path may name a folder or a file prefix, so existence is judged on the folder
			// that holds it. getAbsoluteFile gives a relative name a parent. Example: /data/base,
			// when it is not a directory, checks /data.
			File folder = f.isDirectory() ? f : f.getAbsoluteFile().getParentFile();
			// The folder must exist only when creation is not allowed; otherwise any non-empty
			// path is accepted.
			if (existingBasesOnly && ((folder == null) || !folder.isDirectory())) {
				throw new DatabasePolicyPanelException("Check path : " + path + " doesn't exist", pathEditor);
			}
			// The trimmed path goes into the URL as typed, not the absolute form used for the
			// check. Example: "jdbc:derby:" and /data/base give "jdbc:derby:/data/base", with
			// ";create=true" added when creation is allowed.
			String url = urlPrefix + path;
			if (!existingBasesOnly && (urlSuffixForCreation != null)) {
				url += urlSuffixForCreation;
			}
			return url;
		}

		public void initialValues(String keyRadical) {
			JanisSettings.getInstance().restorePathEditor(keyRadical + ".path", pathEditor);
		}

		public void saveValues(String keyRadical) {
			JanisSettings.getInstance().storePathEditor(keyRadical + ".path", pathEditor);
		}
	}

	/**
	 * Panel of a database reached by a data source name (Access through ODBC, Oracle Lite): the URL
	 * is the prefix of the driver followed by the name.
	 */
	static class DataSourceNamePanel extends JPanel implements DatabasePolicyPanel {
		public static final long serialVersionUID = 5350643909130537284L;

		private final String urlPrefix;
		private final JTextField jTextFieldName = new JTextField(20);

		DataSourceNamePanel(String urlPrefix) {
			super(new GridBagLayout());
			this.urlPrefix = urlPrefix;
			jTextFieldName.setName("JTextFieldDataSourceName");
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(4, 4, 4, 4);
			add(new JLabel("Data source name :"), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.insets = new Insets(4, 4, 4, 4);
			add(jTextFieldName, gbc);
		}

		public String buildJDBCUrl() throws DatabasePolicyPanelException {
			String name = jTextFieldName.getText().trim();
			if (name.length() <= 0) {
				throw new DatabasePolicyPanelException("Please enter the data source name", jTextFieldName);
			}
			// Example: prefix "jdbc:odbc:" and name mydsn give "jdbc:odbc:mydsn". The name is
			// trimmed and must not be empty.
			return urlPrefix + name;
		}

		public void initialValues(String keyRadical) {
			// Saved under the radical plus ".dsn", while the file panel uses ".path", so both
			// kinds can share one radical.
			JanisSettings.getInstance().restoreJTextField(keyRadical + ".dsn", jTextFieldName);
		}

		public void saveValues(String keyRadical) {
			JanisSettings.getInstance().storeJTextField(keyRadical + ".dsn", jTextFieldName);
		}
	}

	/** true when only existing databases may be given (no creation) */
	private final boolean existingBasesOnly;

	/**
	 * Holds only the panel of the last visit and stays null until a policy has visited.
	 */
	private DatabasePolicyPanel result = null;

	public DatabasePolicyPanelBuilder(boolean existingBasesOnly) {
		// Only the file database panels read this flag; the other panels are built without it.
		this.existingBasesOnly = existingBasesOnly;
	}

	/**
	 * @return the panel built by the last visit
	 */
	public DatabasePolicyPanel getResult() {
		return result;
	}

	public void visitH2() {
		result = new FileDatabasePanel("jdbc:h2:", null, existingBasesOnly);
	}

	public void visitOracle() {
		result = new OraclePanel();
	}

	public void visitAccess() {
		result = new DataSourceNamePanel("jdbc:odbc:");
	}

	public void visitDerby() {
		// H2 and HSQLDB get no creation suffix; Derby and Cloudscape append ";create=true" only
		// when creation is allowed.
		result = new FileDatabasePanel("jdbc:derby:", ";create=true", existingBasesOnly);
	}

	public void visitMckoi() {
		result = new MckoiPanel();
	}

	public void visitOracleLite() {
		result = new DataSourceNamePanel("jdbc:polite:");
	}

	public void visitPostgreSQL() {
		result = new PostgreSQLPanel();
	}

	public void visitHypersonicSQL() {
		result = new FileDatabasePanel("jdbc:hsqldb:file:", null, existingBasesOnly);
	}

	public void visitCloudscape51() {
		result = new FileDatabasePanel("jdbc:db2j:", ";create=true", existingBasesOnly);
	}
}
