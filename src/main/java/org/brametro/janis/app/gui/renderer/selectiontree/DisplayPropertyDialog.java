/*
 * Shows a dialog for editing the display properties of one DisplayedData, with a plot tab and a
 * table tab, each built only when that kind of data is non-null. The constructor starts an edit
 * session on each editor before the UI is built. OK commits every present editor and closes
 * without rollback. Cancel, the window close button and any outside call to dispose() roll the
 * edits back first. Widgets are created lazily by getters that cache them in fields, and any
 * Throwable raised while building or acting goes to JanisErrorHandler.
 */
package org.brametro.janis.app.gui.renderer.selectiontree;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.viewer.plotter.PlotDataPropertyEditor;
import org.brametro.janis.app.gui.viewer.tabler.TableDataPropertyEditor;
import org.brametro.janis.ui.renderer.DisplayedData;
import org.brametro.janis.ui.viewer.plotter.PlotData;
import org.brametro.janis.ui.viewer.tabler.TableData;
import org.brametro.tools.Frames;

public class DisplayPropertyDialog extends JDialog {
	private final static Logger logger = Logger.getLogger(DisplayPropertyDialog.class);

	private JPanel jDialogContentPane;
	private JTabbedPane jTabbedPane;
	/**
	 * Final and null when the matching data is absent, so every later use checks for null before
	 * touching the editor.
	 */
	private final PlotDataPropertyEditor plotDataPropertyEditor;
	private final TableDataPropertyEditor tableDataPropertyEditor;
	private JPanel jPanelBottom;
	private JPanel jPanelActions;
	private JButton jButtonOK;
	private JButton jButtonCancel;
	private Action actionOk;
	private Action actionCancel;

	/**
	 * displayedData must be non-null, since its getters are called directly. The editors are set
	 * up before initialize() because getJTabbedPane() reads these fields to decide which tabs to
	 * add.
	 */
	public DisplayPropertyDialog(Frame owner, DisplayedData displayedData) {
		super(owner);
		if (displayedData.getPlotData() != null) {
			PlotData plotData = displayedData.getPlotData();
			plotDataPropertyEditor = new PlotDataPropertyEditor(plotData, plotData.getPlotterState().getStringsManager());
			plotDataPropertyEditor.startDisplayPropertyEdit();
		} else {
			plotDataPropertyEditor = null;
		}
		if (displayedData.getTableData() != null) {
			TableData tableData = displayedData.getTableData();
			tableDataPropertyEditor = new TableDataPropertyEditor(tableData, tableData.getTablerState().getStringsManager());
			tableDataPropertyEditor.startDisplayPropertyEdit();
		} else {
			tableDataPropertyEditor = null;
		}
		initialize();
	}

	/**
	 * Defaults to rollback, so any close that does not come through onOK discards the edits,
	 * including the title-bar close under DISPOSE_ON_CLOSE.
	 */
	public void dispose() {
		dispose(true);
	}

	/**
	 * A failing rollback is reported but does not stop the close: saveValues and super.dispose
	 * still run, so the dialog disappears even if an editor was left half-restored.
	 */
	private void dispose(boolean rollback) {
		if (rollback) {
			try {
				if (plotDataPropertyEditor != null) {
					plotDataPropertyEditor.rollbackDisplayPropertyEdit();
				}
				if (tableDataPropertyEditor != null) {
					tableDataPropertyEditor.rollbackDisplayPropertyEdit();
				}
			} catch (Throwable t) {
				handleException(t);
			}
		}
		Frames.saveValues(this);
		super.dispose();
	}

	private Action getActionOk() {
		if (actionOk == null) {
			actionOk = new AbstractAction("Ok") {
				public void actionPerformed(ActionEvent e) {
					onOK();
				}
			};
		}
		return actionOk;
	}

	private Action getActionCancel() {
		if (actionCancel == null) {
			actionCancel = new AbstractAction("Cancel") {
				public void actionPerformed(ActionEvent e) {
					onCancel();
				}
			};
		}
		return actionCancel;
	}

	/**
	 * Commits go in a fixed order, plot then table. If the plot commit throws, the table commit is
	 * skipped and dispose(false) is never reached, so the dialog stays open after the error is
	 * reported.
	 */
	private void onOK() {
		try {
			if (plotDataPropertyEditor != null) {
				plotDataPropertyEditor.commitDisplayPropertyEdit();
			}
			if (tableDataPropertyEditor != null) {
				tableDataPropertyEditor.commitDisplayPropertyEdit();
			}
			dispose(false);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	private void onCancel() {
		try {
			dispose(true);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	private void initialize() {
		try {
			setName("DisplayPropertyDialog");
			// Routes the window close button through the overridden dispose(), which is what makes
			// closing the window behave like Cancel.
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setSize(450, 607);
			setTitle("Adjust display properties");
			setContentPane(getJDialogContentPane());
			Frames.initializeJDialog(this);
			// Pressing Enter anywhere in the dialog fires the OK action and therefore commits.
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
				jDialogContentPane.add(getJTabbedPane(), BorderLayout.CENTER);
				jDialogContentPane.add(getJPanelBottom(), BorderLayout.SOUTH);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jDialogContentPane;
	}

	/**
	 * When both editors are null the pane is still created, just with no tabs.
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			try {
				jTabbedPane = new JTabbedPane();
				jTabbedPane.setName("JTabbedPane");
				if (plotDataPropertyEditor != null) {
					jTabbedPane.addTab("Plot properties", getIcon("/images/plotter.gif"), plotDataPropertyEditor);
				}
				if (tableDataPropertyEditor != null) {
					jTabbedPane.addTab("Table properties", getIcon("/images/tabler.gif"), tableDataPropertyEditor);
				}
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jTabbedPane;
	}

	private JPanel getJPanelBottom() {
		if (jPanelBottom == null) {
			try {
				jPanelBottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
				jPanelBottom.add(getJPanelActions());
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jPanelBottom;
	}

	private JPanel getJPanelActions() {
		if (jPanelActions == null) {
			try {
				// One row with as many columns as components, so OK and Cancel get equal widths.
				jPanelActions = new JPanel(new GridLayout(1, 0));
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

	/**
	 * Returns null when the resource cannot be found, after logging a warning. JTabbedPane accepts
	 * a null icon, so the tab then shows only its title.
	 */
	private Icon getIcon(String resourcePath) {
		URL resourceURL = getClass().getResource(resourcePath);
		if (resourceURL == null) {
			logger.warn("Can't find icon [" + resourcePath + "]");
			return null;
		}
		return new ImageIcon(resourceURL);
	}

}
