/*
 * Builds a Swing panel where the user picks an output directory and a REAC3 dictionary file, and
 * turns both paths into an EASYBaseId once they pass file-system checks. The constructor adds
 * three rows, each created lazily: a caption, the directory editor and the dictionary editor.
 * getBaseId validates and builds the id, and getConnectionId exposes the same result through the
 * connection interface. initialValues and saveValues move both paths to and from the shared
 * JanisSettings instance, under keys built from a prefix the caller supplies.
 */
package org.brametro.janis.app.gui.database;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.connection.ConnectionIdEditor;
import org.brametro.janis.app.gui.connection.ConnectionIdEditorException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.format.easy.EASYBaseId;
import org.brametro.settings.Settings;
import org.brametro.tools.directorychooser.PathEditor;

public class EASYBaseIdEditor
    extends JPanel
    implements BaseIdEditor, ConnectionIdEditor {
	
	/**
	 * Read-only caption for the top row; it is created on first use.
	 */
	private JTextArea ivjJTextAreaExplanation = null;
	/**
	 * Editor for the output directory, which getBaseId requires to exist, to be a directory and to
	 * be writable.
	 */
	private PathEditor easyRootPathEditor = null;
	/**
	 * Editor for the REAC3 dictionary, which getBaseId requires to be an existing, readable
	 * regular file.
	 */
	private PathEditor reac3FilePathEditor = null;

    /**
     * All children are built and placed here, before any getter is called from outside.
     */
    public EASYBaseIdEditor() {
        initialize();
    }
    
    /**
     * Stops at the first failed check and names the editor that holds the bad value. For example,
     * if the directory is fine but the dictionary path names a folder, the isFile test throws "is
     * not a file". The EASYBaseId is built only after all eight checks pass.
     */
    public BaseId getBaseId(final String label) throws BaseIdEditorException {
		final String easyPath = getEASYRootPathEditor().getFile().getPath();
		// An empty string means the directory field was left blank.
		if (easyPath.length() <= 0)
			throw new BaseIdEditorException("Please enter a directory as EASY path", getEASYRootPathEditor());
		File test = new File(easyPath);
		if (!test.exists())
			throw new BaseIdEditorException("Check path : " + easyPath + " doesn't exist", getEASYRootPathEditor());
		if (!test.isDirectory())
            throw new BaseIdEditorException("Check path : " + easyPath + " is not a directory", getEASYRootPathEditor());
		if (!test.canWrite())
            throw new BaseIdEditorException("Check path : no write access in " + easyPath, getEASYRootPathEditor());

		// The dictionary is looked at only once the directory is fully accepted.
		String reac3FilePath = getReac3FilePathEditor().getFile().getPath();
		if (reac3FilePath.length() <= 0)
			throw new BaseIdEditorException("Please indicate REAC3 dictionary file path", getReac3FilePathEditor());
		File testReac3 = new File(reac3FilePath);
		if (!testReac3.exists())
			throw new BaseIdEditorException("Check path : " + reac3FilePath + " doesn't exist", getReac3FilePathEditor());
		if (!testReac3.isFile())
            throw new BaseIdEditorException("Check path : " + reac3FilePath + " is not a file", getReac3FilePathEditor());
		// Only read access is needed for the dictionary, whereas the directory must be writable.
		if (!testReac3.canRead())
            throw new BaseIdEditorException("Check path : no read access in " + reac3FilePath, getReac3FilePathEditor());
		return new EASYBaseId(label,easyPath,reac3FilePath);
	}

	/**
	 * Wraps the BaseIdEditorException as its cause, so connection-level callers get the same
	 * messages as database-level callers.
	 */
	public JanisConnectionId getConnectionId(String label) throws ConnectionIdEditorException {
		try {
			return getBaseId(label);
		} catch (BaseIdEditorException e) {
			throw new ConnectionIdEditorException(e);
		}
	}

	private JTextArea getJTextAreaExplanation() {
		// The null test makes creation happen once; the same caption is returned afterwards.
		if (ivjJTextAreaExplanation == null) {
			try {
				ivjJTextAreaExplanation = new JTextArea();
				ivjJTextAreaExplanation.setName("JTextAreaExplanation");
				ivjJTextAreaExplanation.setLineWrap(true);
				ivjJTextAreaExplanation.setOpaque(false);
				ivjJTextAreaExplanation.setWrapStyleWord(true);
				ivjJTextAreaExplanation.setText(
                    "EASY EXFOR format (JEF-PC)");
            ivjJTextAreaExplanation.setEditable(false);
            // Uses the look-and-feel check box font so the caption reads like a label rather than
            // an editable text area.
            ivjJTextAreaExplanation.setFont(UIManager.getLookAndFeelDefaults().getFont("CheckBox.font"));
            // Excluded from focus traversal so keyboard focus moves between the two editors only.
            ivjJTextAreaExplanation.setFocusable(false);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTextAreaExplanation;
	}

	/**
	 * Built on first call; a configuration failure is sent to handleException rather than thrown
	 * to the caller.
	 */
	private PathEditor getEASYRootPathEditor() {
		if (easyRootPathEditor == null) {
			try {
				easyRootPathEditor = new PathEditor();
				easyRootPathEditor.setSelectionMode(1);
				easyRootPathEditor.setName("easyRootPathEditor");
                easyRootPathEditor.setLabel("Output directory :");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return easyRootPathEditor;
	}

	/**
	 * Built lazily in the same way as the directory editor.
	 */
	private PathEditor getReac3FilePathEditor() {
		if (reac3FilePathEditor == null) {
			try {
				reac3FilePathEditor = new PathEditor();
				reac3FilePathEditor.setSelectionMode(0);
				reac3FilePathEditor.setName("reac3FilePathEditor");
				reac3FilePathEditor.setLabel("REAC3 dictionary file :");
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return reac3FilePathEditor;
    }

    /**
     * Central exit for each Throwable caught while building components in this panel.
     */
    private void handleException(java.lang.Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }
    
    private void initialize() {
        try {

            setName("EXFORCheckerBaseIdEditor");
            // Rows 0, 1 and 2 each span two columns, fill horizontally, sit at the top of their
            // cell and have 4-pixel insets. Weights of 1.0 on every row divide any extra space
            // equally among them.
            setLayout(new java.awt.GridBagLayout());
            java.awt.GridBagConstraints constraintsJTextAreaExplanation = new java.awt.GridBagConstraints();
            java.awt.GridBagConstraints constraintsEASYRootPathEditor = new java.awt.GridBagConstraints();
            java.awt.GridBagConstraints constraintsReac3FilePathEditor = new java.awt.GridBagConstraints();

            constraintsJTextAreaExplanation.gridx = 0;
            constraintsJTextAreaExplanation.gridy = 0;
            constraintsJTextAreaExplanation.gridwidth = 2;
            constraintsJTextAreaExplanation.gridheight = 1;
            constraintsJTextAreaExplanation.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraintsJTextAreaExplanation.anchor = java.awt.GridBagConstraints.NORTH;
            constraintsJTextAreaExplanation.weightx = 1.0;
            constraintsJTextAreaExplanation.weighty = 1.0;
            constraintsJTextAreaExplanation.insets = new java.awt.Insets(4,4,4,4);
            add(getJTextAreaExplanation(), constraintsJTextAreaExplanation);

            constraintsEASYRootPathEditor.gridx = 0;
            constraintsEASYRootPathEditor.gridy = 1;
            constraintsEASYRootPathEditor.gridwidth = 2;
            constraintsEASYRootPathEditor.gridheight = 1;
            constraintsEASYRootPathEditor.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraintsEASYRootPathEditor.anchor = java.awt.GridBagConstraints.NORTH;
            constraintsEASYRootPathEditor.weightx = 1.0;
            constraintsEASYRootPathEditor.weighty = 1.0;
            constraintsEASYRootPathEditor.insets = new java.awt.Insets(4,4,4,4);
            add(getEASYRootPathEditor(), constraintsEASYRootPathEditor);

            constraintsReac3FilePathEditor.gridx = 0;
            constraintsReac3FilePathEditor.gridy = 2;
            constraintsReac3FilePathEditor.gridwidth = 2;
            constraintsReac3FilePathEditor.gridheight = 1;
            constraintsReac3FilePathEditor.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraintsReac3FilePathEditor.anchor = java.awt.GridBagConstraints.NORTH;
            constraintsReac3FilePathEditor.weightx = 1.0;
            constraintsReac3FilePathEditor.weighty = 1.0;
            constraintsReac3FilePathEditor.insets = new java.awt.Insets(4,4,4,4);
            add(getReac3FilePathEditor(), constraintsReac3FilePathEditor);

        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
		}
	}

	/**
	 * The prefix "base1", for example, yields the keys "base1.easyRootPath" and
	 * "base1.reac3FilePath". saveValues writes the same keys, so one prefix pairs a save with its
	 * restore.
	 */
	public void initialValues(String keyRadical) {
		Settings s=JanisSettings.getInstance();
		s.restorePathEditor(keyRadical+".easyRootPath",getEASYRootPathEditor());
		s.restorePathEditor(keyRadical+".reac3FilePath",getReac3FilePathEditor());
	}

	/**
	 * Stores the current values of both editors under the keys that initialValues reads back.
	 */
	public void saveValues(String keyRadical) {
		Settings s=JanisSettings.getInstance();
		s.storePathEditor(keyRadical+".easyRootPath",getEASYRootPathEditor());
		s.storePathEditor(keyRadical+".reac3FilePath",getReac3FilePathEditor());
	}

	/**
	 * Standalone test window for the panel; closing it calls System.exit.
	 */
	public static void main(String[] args) {
		try {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			EASYBaseIdEditor aDummyBaseIdEditor;
			aDummyBaseIdEditor = new EASYBaseIdEditor();
			frame.setContentPane(aDummyBaseIdEditor);
			frame.setSize(aDummyBaseIdEditor.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			java.awt.Insets insets = frame.getInsets();
			// Adds the frame insets to its size so the panel keeps the size taken from it inside
			// the decorations.
			frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
			frame.setVisible(true);
		} catch (Throwable exception) {
			// Errors while opening the test window are printed instead of propagated.
			System.err.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}
}
