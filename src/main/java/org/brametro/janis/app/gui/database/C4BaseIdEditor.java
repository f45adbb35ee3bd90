/*
 * Builds a Swing panel where the user picks an output directory and a C4 data file, and turns
 * those two paths into a C4BaseId once both pass file-system checks. The constructor lays out
 * three children, each created lazily: a caption and two PathEditor rows. getBaseId does the
 * checks and builds the id, and getConnectionId reuses it for the connection interface.
 * initialValues and saveValues move both paths to and from the shared JanisSettings instance,
 * under keys built from a prefix the caller supplies.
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
import org.brametro.janis.format.c4.C4BaseId;
import org.brametro.settings.Settings;
import org.brametro.tools.directorychooser.PathEditor;

public class C4BaseIdEditor
    extends JPanel
    implements BaseIdEditor, ConnectionIdEditor {
	
	/**
	 * Read-only caption shown in the top row; it is created on the first call to
	 * getJTextAreaExplanation.
	 */
	private JTextArea ivjJTextAreaExplanation = null;
	/**
	 * Editor for the output directory; getBaseId later requires this to be an existing, writable
	 * directory.
	 */
	private PathEditor c4RootPathEditor = null;
	/**
	 * Editor for the EXFOR14.DAT path; getBaseId requires this to be an existing, readable regular
	 * file.
	 */
	private PathEditor exfor14aDatPathEditor = null;

    /**
     * initialize builds and adds all three children, so the panel is complete when the constructor
     * returns.
     */
    public C4BaseIdEditor() {
        initialize();
    }
    
    /**
     * Checks run in a fixed order and the first failure throws, carrying the editor whose value
     * failed. For example, an existing read-only directory stops at the write check, and the data
     * file is never examined. The C4BaseId is built from the label and both paths only when all
     * eight checks pass.
     */
    public BaseId getBaseId(final String label) throws BaseIdEditorException {
		final String c4Path = getC4RootPathEditor().getFile().getPath();
		// An empty path string means nothing was entered.
		if (c4Path.length() <= 0)
			throw new BaseIdEditorException("Please enter a directory as C4 path", getC4RootPathEditor());
		File test = new File(c4Path);
		if (!test.exists())
			throw new BaseIdEditorException("Check path : " + c4Path + " doesn't exist", getC4RootPathEditor());
		if (!test.isDirectory())
            throw new BaseIdEditorException("Check path : " + c4Path + " is not a directory", getC4RootPathEditor());
		if (!test.canWrite())
            throw new BaseIdEditorException("Check path : no write access in " + c4Path, getC4RootPathEditor());

		// The data file is checked only after the directory has passed every test.
		String exfor14aDatPath = getExfor14ADatPathEditor().getFile().getPath();
		if (exfor14aDatPath.length() <= 0)
			throw new BaseIdEditorException("Please indicate EXFOR14.DAT file path", getExfor14ADatPathEditor());
		File test14A = new File(exfor14aDatPath);
		if (!test14A.exists())
			throw new BaseIdEditorException("Check path : " + exfor14aDatPath + " doesn't exist", getExfor14ADatPathEditor());
		// isFile rejects directories and other non-regular entries even when they exist.
		if (!test14A.isFile())
            throw new BaseIdEditorException("Check path : " + exfor14aDatPath + " is not a file", getExfor14ADatPathEditor());
		if (!test14A.canRead())
            throw new BaseIdEditorException("Check path : no read access in " + exfor14aDatPath, getExfor14ADatPathEditor());
		return new C4BaseId(label,c4Path,exfor14aDatPath);
	}

	/**
	 * The returned BaseId doubles as a JanisConnectionId, so both interfaces share the same
	 * validation and messages. The failure is wrapped, keeping the original exception as its
	 * cause.
	 */
	public JanisConnectionId getConnectionId(String label) throws ConnectionIdEditorException {
		try {
			return getBaseId(label);
		} catch (BaseIdEditorException e) {
			throw new ConnectionIdEditorException(e);
		}
	}

	private JTextArea getJTextAreaExplanation() {
		// Created once; later calls return the same instance, so the layout and every getter refer
		// to one component.
		if (ivjJTextAreaExplanation == null) {
			try {
				ivjJTextAreaExplanation = new JTextArea();
				ivjJTextAreaExplanation.setName("JTextAreaExplanation");
				ivjJTextAreaExplanation.setLineWrap(true);
				ivjJTextAreaExplanation.setOpaque(false);
				ivjJTextAreaExplanation.setWrapStyleWord(true);
				ivjJTextAreaExplanation.setText(
                    "EXFOR computational format C4");
            ivjJTextAreaExplanation.setEditable(false);
            // Takes the check box font from the look and feel, so the caption matches the
            // surrounding labels rather than using a text-area font.
            ivjJTextAreaExplanation.setFont(UIManager.getLookAndFeelDefaults().getFont("CheckBox.font"));
            // Not focusable, so tabbing skips the caption and goes straight to the editors.
            ivjJTextAreaExplanation.setFocusable(false);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTextAreaExplanation;
	}

	/**
	 * Builds the directory editor lazily; a failure while configuring it goes to handleException
	 * instead of propagating.
	 */
	private PathEditor getC4RootPathEditor() {
		if (c4RootPathEditor == null) {
			try {
				c4RootPathEditor = new PathEditor();
				c4RootPathEditor.setSelectionMode(1);
				c4RootPathEditor.setName("c4RootPathEditor");
                c4RootPathEditor.setLabel("Output directory :");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return c4RootPathEditor;
	}

	/**
	 * Builds the data file editor lazily, in the same way as the directory editor.
	 */
	private PathEditor getExfor14ADatPathEditor() {
		if (exfor14aDatPathEditor == null) {
			try {
				exfor14aDatPathEditor = new PathEditor();
				exfor14aDatPathEditor.setSelectionMode(0);
				exfor14aDatPathEditor.setName("exfor14aDatPathEditor");
				exfor14aDatPathEditor.setLabel("EXFOR14.DAT file :");
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return exfor14aDatPathEditor;
    }

    /**
     * Sends each Throwable caught by the lazy getters and initialize to the application's central
     * error handler.
     */
    private void handleException(java.lang.Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }
    
    private void initialize() {
        try {

            setName("EXFORCheckerBaseIdEditor");
            // Three rows at gridy 0, 1 and 2, each two columns wide, filled horizontally, anchored
            // north and given 4-pixel insets. Equal weights share spare width and height evenly
            // among the rows.
            setLayout(new java.awt.GridBagLayout());
            java.awt.GridBagConstraints constraintsJTextAreaExplanation = new java.awt.GridBagConstraints();
            java.awt.GridBagConstraints constraintsC4RootPathEditor = new java.awt.GridBagConstraints();
            java.awt.GridBagConstraints constraintsExfor14ADatPathEditor = new java.awt.GridBagConstraints();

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

            constraintsC4RootPathEditor.gridx = 0;
            constraintsC4RootPathEditor.gridy = 1;
            constraintsC4RootPathEditor.gridwidth = 2;
            constraintsC4RootPathEditor.gridheight = 1;
            constraintsC4RootPathEditor.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraintsC4RootPathEditor.anchor = java.awt.GridBagConstraints.NORTH;
            constraintsC4RootPathEditor.weightx = 1.0;
            constraintsC4RootPathEditor.weighty = 1.0;
            constraintsC4RootPathEditor.insets = new java.awt.Insets(4,4,4,4);
            add(getC4RootPathEditor(), constraintsC4RootPathEditor);

            constraintsExfor14ADatPathEditor.gridx = 0;
            constraintsExfor14ADatPathEditor.gridy = 2;
            constraintsExfor14ADatPathEditor.gridwidth = 2;
            constraintsExfor14ADatPathEditor.gridheight = 1;
            constraintsExfor14ADatPathEditor.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraintsExfor14ADatPathEditor.anchor = java.awt.GridBagConstraints.NORTH;
            constraintsExfor14ADatPathEditor.weightx = 1.0;
            constraintsExfor14ADatPathEditor.weighty = 1.0;
            constraintsExfor14ADatPathEditor.insets = new java.awt.Insets(4,4,4,4);
            add(getExfor14ADatPathEditor(), constraintsExfor14ADatPathEditor);

        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
		}
	}

	/**
	 * Keys are the prefix plus a fixed suffix; for example, the prefix "base1" gives
	 * "base1.c4Path" and "base1.exfor14aDatPath". saveValues uses the same keys, so a save and a
	 * later restore with the same prefix refer to the same entries.
	 */
	public void initialValues(String keyRadical) {
		Settings s=JanisSettings.getInstance();
		s.restorePathEditor(keyRadical+".c4Path",getC4RootPathEditor());
		s.restorePathEditor(keyRadical+".exfor14aDatPath",getExfor14ADatPathEditor());
	}

	/**
	 * Writes the current values of both editors under the same two keys that initialValues reads.
	 */
	public void saveValues(String keyRadical) {
		Settings s=JanisSettings.getInstance();
		s.storePathEditor(keyRadical+".c4Path",getC4RootPathEditor());
		s.storePathEditor(keyRadical+".exfor14aDatPath",getExfor14ADatPathEditor());
	}

	/**
	 * Opens the panel on its own in a frame for manual testing; closing the window ends the JVM.
	 */
	public static void main(String[] args) {
		try {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			C4BaseIdEditor aDummyBaseIdEditor;
			aDummyBaseIdEditor = new C4BaseIdEditor();
			frame.setContentPane(aDummyBaseIdEditor);
			frame.setSize(aDummyBaseIdEditor.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			java.awt.Insets insets = frame.getInsets();
			// Enlarges the frame by its border insets so the content area keeps the size taken
			// from the panel.
			frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
			frame.setVisible(true);
		} catch (Throwable exception) {
			// A failure while building the window is printed rather than rethrown.
			System.err.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}
}
