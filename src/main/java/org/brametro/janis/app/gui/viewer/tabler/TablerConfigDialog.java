/*
 * A dialog for editing the tabler's title text settings, with one "Strings" tab and OK/Cancel
 * buttons. After construction, linkTo must be called before showing: it binds the title editor to
 * the TextSettings held by the tabler state's settings and keeps a copy of those settings. The
 * overridden dispose runs on OK, Cancel and window close, and writes the kept settings back to the
 * state. OK first stores and saves the edited settings under "default" and makes them the ones
 * kept. main shows an unlinked dialog for testing.
 */
package org.brametro.janis.app.gui.viewer.tabler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.viewer.common.settings.JManagedText;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.janis.ui.viewer.tabler.TablerStringsManager;
import org.brametro.janis.ui.viewer.tabler.settings.TablerSettings;
import org.brametro.janis.ui.viewer.tabler.settings.TablerStrings;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;

public class TablerConfigDialog extends JDialog {

	// ========================================
	// Various
	// ========================================

	private JPanel jDialogContentPane;
	private JTabbedPane jTabbedPane;
	
	private JPanel jPageStrings;
	private JPanel jPanelTitle;
	private JManagedText jManagedTextTitle;
	
	private JPanel jPanelActions;
	private JButton jButtonOK;
	private JButton jButtonCancel;
	private Action actionOk, actionCancel;

	/**
	 * Stays null until linkTo is called. dispose uses that to skip the settings write-back and
	 * Frames.saveValues.
	 */
	private Tabler tabler;
	private TablerStringsManager tablerStringsManager;
	/**
	 * tablerSettings is the state's own settings object, and its title TextSettings is handed to
	 * the editor.
	 */
	private TablerSettings tablerSettings, originalTablerSettings;

	// ========================================
	// Constructors
	// ========================================

	public TablerConfigDialog(Frame frame, boolean modal) {
		super(frame, modal);
		initialize();
	}

	// ========================================
	// Access to main fields
	// ========================================

	public void linkTo(Tabler tabler) {
		this.tabler = tabler;
		this.tablerStringsManager = tabler.getState().getStringsManager();
		this.tablerSettings = tabler.getState().getSettings();
		// A copy taken before any edits. dispose writes it back, which throws away the edits on
		// Cancel and close; OK replaces it with the edited settings first.
		this.originalTablerSettings = new TablerSettings(tablerSettings);

		// Strings
		TablerStrings strings = tablerSettings.getStrings();
		// Reads the field directly. It relies on initialize having already created the editor
		// through getJPanelTitle and getJManagedTextTitle.
		initTextPage(jManagedTextTitle, strings.getTitle(), tablerStringsManager);
	}

	private void initTextPage(JManagedText jManagedText,
			TextSettings textSettings, TablerStringsManager tablerStringsManager) {
		jManagedText.setTextSettings(textSettings);
		jManagedText.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
			}
		});
	}

	@Override
	public void dispose() {
		// Runs on OK, Cancel and window close. The state is set to the saved copy: on Cancel and
		// close the copy taken in linkTo, which undoes the edits; on OK the edited settings.
		super.dispose();
		try {
			// An unlinked dialog, such as the one main shows, closes without touching any state or
			// saving frame values.
			if (tabler != null) {
				tabler.getState().setSettings(originalTablerSettings);
				Frames.saveValues(this);
			}
		} catch (Throwable t) {
			handleException(t);
		}
	}

	// ========================================
	// Actions
	// ========================================

	private Action getActionOk() {
		if (actionOk == null) {
			actionOk = new AbstractAction("  Ok  ") {
				@Override
                public void actionPerformed(ActionEvent e) {
					try {
						// Application-wide settings store; save persists what storeSettings wrote.
						Settings settings = JanisSettings.getInstance();
						// The edits are stored under "default" and kept on the open table:
						// dispose puts back the edited settings, not the original copy.
						tablerSettings.storeSettings(settings, "default");
						settings.save();
						// If storeSettings or save throws, this line and dispose are skipped, so
						// the dialog stays open with the edits still applied.
						originalTablerSettings = tablerSettings;
						dispose();
					} catch (Throwable t) {
						handleException(t);
					}
				}
			};
		}
		return actionOk;
	}

	private Action getActionCancel() {
		if (actionCancel == null) {
			actionCancel = new AbstractAction("Cancel") {
				@Override
                public void actionPerformed(ActionEvent e) {
					// Closes only; the copy taken in linkTo is restored inside dispose.
					dispose();
				}
			};
		}
		return actionCancel;
	}

	// ========================================
	// Methods
	// ========================================

	private void initialize() {
		try {
			setName("TablerConfigDialog");
			// Closing the window therefore also goes through the overridden dispose and restores
			// the copy, just like Cancel.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setSize(426, 350);
			setTitle("Table settings");
			setContentPane(getJDialogContentPane());
			Frames.initializeJDialog(this);
			// Pressing Enter in the dialog runs the OK action.
			getRootPane().setDefaultButton(getJButtonOK());
		} catch (Throwable t) {
			handleException(t);
		}
	}
	
	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}
	
	private JPanel getJDialogContentPane() {
		if (jDialogContentPane == null) {
			try {
				jDialogContentPane = new JPanel();
				jDialogContentPane.setName("JDialogContentPane");
				jDialogContentPane.setLayout(new BorderLayout());
				// The field is already assigned, so this getter call returns it rather than
				// building a second panel.
				getJDialogContentPane().add(getJTabbedPane(), BorderLayout.CENTER);
				getJDialogContentPane().add(getJPanelActions(), BorderLayout.SOUTH);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jDialogContentPane;
	}
	
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			try {
				jTabbedPane = new JTabbedPane();
				jTabbedPane.setName("JTabbedPane");
				jTabbedPane.insertTab("Strings", null, getPageStrings(), null,
						0);

			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jTabbedPane;
	}
	
	private JPanel getPageStrings() {
		if (jPageStrings == null) {
			try {
				jPageStrings = new JPanel(new GridBagLayout());
				jPageStrings.setName("PageStrings");
				GridBagConstraints gbc = new GridBagConstraints();
				// With RELATIVE grid positions, each added component goes after the previous one.
				gbc.gridx = GridBagConstraints.RELATIVE;
				gbc.gridy = GridBagConstraints.RELATIVE;
				gbc.fill = GridBagConstraints.BOTH;
				gbc.weightx = 1.0;
				gbc.weighty = 1.0;
				gbc.insets = new Insets(4, 4, 4, 4);
				// Same pattern: the field is set first, so getPageStrings returns the panel under
				// construction.
				getPageStrings().add(getJPanelTitle(), gbc);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jPageStrings;
	}
	
	private JPanel getJPanelTitle() {
		if (jPanelTitle == null) {
			try {
				jPanelTitle = new JPanel(new GridBagLayout());
				jPanelTitle.setName("JPanelTitle");
				jPanelTitle.setOpaque(false);
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.weightx = 1.0;
				gbc.weighty = 1.0;
				gbc.fill = GridBagConstraints.BOTH;
				gbc.insets = new Insets(4, 4, 4, 4);
				getJPanelTitle().add(getJManagedTextTitle(), gbc);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jPanelTitle;
	}
	
	/**
	 * Public and without the try guard used by the other getters. It is first called while
	 * initialize lays out the title panel.
	 */
	public JManagedText getJManagedTextTitle () {
		if (jManagedTextTitle == null) {
			jManagedTextTitle = new JManagedText();
			jManagedTextTitle.setOpaque(false);
		}
		return jManagedTextTitle;
	}
	
	private JPanel getJPanelActions() {
		if (jPanelActions == null) {
			try {
				// OK is added before Cancel, so it appears on the left of the centred row.
				jPanelActions = new JPanel(new FlowLayout(FlowLayout.CENTER));
				jPanelActions.setName("JPanelActions");
				jPanelActions.add(getJButtonOK());
				jPanelActions.add(getJButtonCancel());
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jPanelActions;
	}
	
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			try {
				jButtonOK = new JButton(getActionOk());
				jButtonOK.setName("JButtonOK");
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jButtonOK;
	}
	
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			try {
				jButtonCancel = new JButton(getActionCancel());
				jButtonCancel.setName("JButtonCancel");
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jButtonCancel;
	}
	
	// ----------------------------------------
	// Test
	// ----------------------------------------
	
	/**
	 * For testing purposes only
	 * 
	 * @param args
	 *            arguments
	 */
	public static void main(String[] args) {
		// Builds the dialog with a throwaway frame and no linkTo. The window listener ends the JVM
		// when the window is closed.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			TablerConfigDialog dlg = new TablerConfigDialog(new JFrame(), true);
			dlg.setModal(true);
			dlg.addWindowListener(new WindowAdapter(){
				@Override
                public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});
			dlg.setVisible(true);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
	}

}
