/*
 * The editor keeps the widgets and the bound plotter's PlotterState in step in both directions.
 * setViewer moves the plotter listener to the new state and loads every widget from it. User edits
 * reach the state through EventHandler or onXAxisChanged, and the state's PlotterEvents come back
 * through onPlotterEvent. The flag swingEventsEnabled breaks the loop: while widgets are set by
 * program, the widget handlers return early instead of writing back to the state. Range text is
 * parsed by PlotterUI; a UserInputException is shown as a warning on the text fields registered
 * under "xmin", "xmax", "ymin" and "ymax".
 */
package org.brametro.janis.app.gui.viewer.plotter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.app.gui.viewer.ViewerPropertyEditor;
import org.brametro.janis.app.gui.viewer.common.ValueRangeEditor;
import org.brametro.janis.app.gui.viewer.common.XAxisChooser;
import org.brametro.janis.app.gui.viewer.common.XAxisEvent;
import org.brametro.janis.app.gui.viewer.common.XAxisListener;
import org.brametro.janis.app.gui.viewer.mapviewer.MapViewerMouseKeyboardHandlerPropertyEditor;
import org.brametro.janis.app.gui.viewer.plotter.settings.PlotterSettingsDialog;
import org.brametro.janis.data.Variable;
import org.brametro.janis.ui.UserInputException;
import org.brametro.janis.ui.viewer.plotter.PlotterEvent;
import org.brametro.janis.ui.viewer.plotter.PlotterListener;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.ui.viewer.plotter.PlotterUI;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * Property editor of the plotter shown beside the data window's tabs: x axis variable, scale types
 * and ranges of both axes, mouse and keyboard options, and the button to the plot settings dialog.
 */
public class PlotterPropertyEditor extends ViewerPropertyEditor implements PlotterListener, XAxisListener {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Null until the first setViewer. The widget handlers return early while it is null.
	 */
	private Plotter plotter;

	private JPanel jPanelTop;
	private XAxisChooser xAxisChooser;
	private JComboBox jComboBoxXScaleType;
	private JComboBox jComboBoxYScaleType;
	private ValueRangeEditor xRangeEditor;
	private ValueRangeEditor yRangeEditor;
	private JLabel jLabelNegativeValuesX;
	private JLabel jLabelNegativeValuesY;
	private JButton jButtonConfigDialog;
	private MapViewerMouseKeyboardHandlerPropertyEditor mouseKeyboardPropertyEditor;
	private PlotterSettingsDialog plotterSettingsDialog;

	/** false while the widgets are set from the state */
	private boolean swingEventsEnabled = true;

	/**
	 * One instance, shared by the combos, the range editors and the button, tells widgets apart by
	 * event source.
	 */
	private class EventHandler implements ActionListener, ItemListener, PropertyChangeListener, ValueRangeEditor.Listener {
		public void actionPerformed(ActionEvent e) {
			// Only the config button is given this listener for actions.
			if (e.getSource() == getJButtonConfigDialog()) {
				onButtonConfigDialog();
			}
		}

		public void itemStateChanged(ItemEvent e) {
			// A selection change fires DESELECTED for the old item and then SELECTED for the new
			// one. Handling only SELECTED gives one state call per change. The flag also drops the
			// SELECTED events fired while fillScaleTypes adds items.
			if (!swingEventsEnabled || (plotter == null) || (e.getStateChange() != ItemEvent.SELECTED)) {
				return;
			}
			try {
				PlotterState state = plotter.getState();
				if (e.getSource() == getJComboBoxXScaleType()) {
					// Safe cast: fillScaleTypes adds nothing but ScaleType values to these combos.
					state.setXScaleType((ScaleType) e.getItem());
				} else if (e.getSource() == getJComboBoxYScaleType()) {
					state.setYScaleType((ScaleType) e.getItem());
				}
			} catch (Throwable t) {
				handleException(t);
			}
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// Property changes other than the min or max strings, such as enabled or focus
			// changes, are ignored.
			if (!ValueRangeEditor.PROPERTY_MIN_STR.equals(evt.getPropertyName())
					&& !ValueRangeEditor.PROPERTY_MAX_STR.equals(evt.getPropertyName())) {
				return;
			}
			if (evt.getSource() == getXRangeEditor()) {
				onXRangeChanged();
			} else if (evt.getSource() == getYRangeEditor()) {
				onYRangeChanged();
			}
		}

		/**
		 * The reset button of a range editor. Unlike the other handlers, it does not test
		 * swingEventsEnabled.
		 */
		public void onValueRangeButton(ValueRangeEditor source) {
			if (plotter == null) {
				return;
			}
			try {
				if (source == getXRangeEditor()) {
					// Warnings are cleared first, so a stale parse error is not left beside the
					// automatic range.
					warningClear("xmin", "xmax");
					plotter.getState().autoRangeX();
				} else if (source == getYRangeEditor()) {
					warningClear("ymin", "ymax");
					plotter.getState().autoRangeY();
				}
			} catch (Throwable t) {
				handleException(t);
			}
		}
	}

	private final EventHandler eventHandler = new EventHandler();

	public PlotterPropertyEditor() {
		super();
		initialize();
	}

	@Override
	public void setViewer(Viewer viewer) {
		// Listener moved only when the plotter changes. Calling again with the same plotter
		// re-reads the widgets without registering twice.
		if (viewer != plotter) {
			if (plotter != null) {
				plotter.getState().removePlotterListener(this);
			}
			// The viewer must be a Plotter; any other viewer makes this cast throw.
			plotter = (Plotter) viewer;
			plotter.getState().addPlotterListener(this);
		}
		PlotterState state = plotter.getState();
		PlotType plotType = state.getPlotType();
		// Item events fired by the refills below are dropped. The finally block restores the flag
		// even if a widget throws.
		swingEventsEnabled = false;
		try {
			warningClearAll();
			// With no plot type, every widget is disabled and emptied.
			if (plotType == null) {
				setEnabled(false);
				getJComboBoxXScaleType().removeAllItems();
				getJComboBoxYScaleType().removeAllItems();
				getXRangeEditor().setValueRange(null);
				getYRangeEditor().setValueRange(null);
				getXAxisChooser().setVariables(null);
			} else {
				// This runs before fillScaleTypes, so a combo with a single allowed type ends up
				// disabled anyway.
				setEnabled(true);
				// The list is set before the selection, so the selected variable can be found
				// among the choices.
				getXAxisChooser().setVariables(plotType.getXAxisVariables());
				getXAxisChooser().setSelectedVariable(state.getPlotterParameters().getXVariable());
				fillScaleTypes(getJComboBoxXScaleType(), plotType.getAllowedXScaleTypes(),
						state.getPlotterParameters().getXScaleType());
				fillScaleTypes(getJComboBoxYScaleType(), plotType.getAllowedYScaleTypes(),
						state.getPlotterParameters().getYScaleType());
				getXRangeEditor().setValueRange(state.getPlotterParameters().getXRange());
				getYRangeEditor().setValueRange(state.getPlotterParameters().getYRange());
				getMouseKeyboardPropertyEditor().setMouseKeyboardHandler(plotter.getMouseKeyboardHandler());
			}
			// Without a plot type both labels are hidden, whatever the state reports.
			getJLabelNegativeValuesX().setVisible((plotType != null) && state.displayNegativeXWarning());
			getJLabelNegativeValuesY().setVisible((plotType != null) && state.displayNegativeYWarning());
		} finally {
			swingEventsEnabled = true;
		}
	}

	/**
	 * The combo is refilled from scratch. For a non-editable combo, setSelectedItem ignores a
	 * value that is not in the list.
	 */
	private void fillScaleTypes(JComboBox combo, java.util.Set<ScaleType> allowed, ScaleType selected) {
		combo.removeAllItems();
		for (ScaleType st : allowed) {
			combo.addItem(st);
		}
		combo.setSelectedItem(selected);
		// nothing to choose with a single type
		combo.setEnabled(allowed.size() > 1);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Container.setEnabled does not reach the children, so each widget is switched explicitly.
		super.setEnabled(enabled);
		getXAxisChooser().setEnabled(enabled);
		getJComboBoxXScaleType().setEnabled(enabled);
		getJComboBoxYScaleType().setEnabled(enabled);
		getXRangeEditor().setEnabled(enabled);
		getYRangeEditor().setEnabled(enabled);
		getJButtonConfigDialog().setEnabled(enabled);
		getMouseKeyboardPropertyEditor().setEnabled(enabled);
	}

	/**
	 * The state changed (by this editor, by the mouse or by the settings dialog): the widgets
	 * follow.
	 */
	public void onPlotterEvent(PlotterEvent e) {
		// The old value is restored rather than forcing true. An event that arrives during
		// setViewer's refresh, when the flag is already false, keeps it false until setViewer's
		// finally.
		boolean old = swingEventsEnabled;
		swingEventsEnabled = false;
		try {
			switch (e.getType()) {
			case PlotterEvent.X_SCALE_TYPE_CHANGED:
				// The message carries the new value; its type depends on the event type.
				getJComboBoxXScaleType().setSelectedItem(e.getMessage());
				break;
			case PlotterEvent.Y_SCALE_TYPE_CHANGED:
				getJComboBoxYScaleType().setSelectedItem(e.getMessage());
				break;
			case PlotterEvent.X_RANGE_CHANGED:
				// The state now holds a valid range, which replaces any bad text that was flagged.
				warningClear("xmin", "xmax");
				getXRangeEditor().setValueRange((ValueRange) e.getMessage());
				break;
			case PlotterEvent.Y_RANGE_CHANGED:
				warningClear("ymin", "ymax");
				getYRangeEditor().setValueRange((ValueRange) e.getMessage());
				break;
			case PlotterEvent.X_AXIS_VARIABLE_CHANGED:
				getXAxisChooser().setSelectedVariable((Variable) e.getMessage());
				break;
			case PlotterEvent.SHOW_NEGATIVE_X_VALUES_WARNING:
				// A null or non-Boolean message hides the label.
				getJLabelNegativeValuesX().setVisible(Boolean.TRUE.equals(e.getMessage()));
				break;
			case PlotterEvent.SHOW_NEGATIVE_Y_VALUES_WARNING:
				getJLabelNegativeValuesY().setVisible(Boolean.TRUE.equals(e.getMessage()));
				break;
			// Other event types leave the widgets unchanged.
			default:
				break;
			}
		} finally {
			swingEventsEnabled = old;
		}
	}

	/**
	 * Called by the axis chooser and guarded like the other widget handlers.
	 */
	public void onXAxisChanged(XAxisEvent e) {
		if (!swingEventsEnabled || (plotter == null)) {
			return;
		}
		try {
			plotter.getState().setXAxisVariable((Variable) e.getMessage());
		} catch (Throwable t) {
			handleException(t);
		}
	}

	/**
	 * Both strings are parsed together against the current state. Bad input is shown as a warning
	 * and leaves the state's range unchanged; any other failure goes to the error handler.
	 */
	private void onXRangeChanged() {
		if (!swingEventsEnabled || (plotter == null)) {
			return;
		}
		try {
			// Cleared before parsing, so a fixed entry removes the old warning even when the state
			// then fires no event.
			warningClear("xmin", "xmax");
			ValueRange newXRange = PlotterUI.xRangeChanged(plotter.getState(), getXRangeEditor().getMinStr(),
					getXRangeEditor().getMaxStr());
			plotter.getState().setXRange(newXRange);
		} catch (UserInputException e) {
			warningDisplay(e);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	private void onYRangeChanged() {
		if (!swingEventsEnabled || (plotter == null)) {
			return;
		}
		try {
			warningClear("ymin", "ymax");
			ValueRange newYRange = PlotterUI.yRangeChanged(plotter.getState(), getYRangeEditor().getMinStr(),
					getYRangeEditor().getMaxStr());
			plotter.getState().setYRange(newYRange);
		} catch (UserInputException e) {
			warningDisplay(e);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	private void onButtonConfigDialog() {
		try {
			// Linked to the current plotter on every click, so one dialog serves whichever plotter
			// is being edited.
			getPlotterSettingsDialog().linkTo(plotter);
			getPlotterSettingsDialog().setVisible(true);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	private void handleException(Throwable t) {
		JanisErrorHandler.catchError(t);
	}

	private void initialize() {
		setName("PlotterPropertyEditor");
		setLayout(new BorderLayout());
		add(getJPanelTop(), BorderLayout.NORTH);
		// Disabled until setViewer binds a plotter with a plot type.
		setEnabled(false);
	}

	/**
	 * A positive weightx stretches the cell horizontally. For example, gbc(1, y, 1, 1.0) fills its
	 * column, while a 0.0 label keeps its natural width. Every cell is anchored west with 4 px
	 * insets.
	 */
	private static GridBagConstraints gbc(int x, int y, int width, double weightx) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.weightx = weightx;
		gbc.fill = (weightx > 0) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 4, 4, 4);
		return gbc;
	}

	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			jPanelTop = new JPanel(new GridBagLayout());
			jPanelTop.setName("JPanelTop");
			jPanelTop.setBorder(new TitledBorder("Plotter"));
			// y is advanced after each full row. A scale label takes y without advancing, so its
			// combo shares that row.
			int y = 0;
			jPanelTop.add(getXAxisChooser(), gbc(0, y++, 2, 1.0));
			jPanelTop.add(new JLabel("X scale : "), gbc(0, y, 1, 0.0));
			jPanelTop.add(getJComboBoxXScaleType(), gbc(1, y++, 1, 1.0));
			jPanelTop.add(getXRangeEditor(), gbc(0, y++, 2, 1.0));
			jPanelTop.add(getJLabelNegativeValuesX(), gbc(0, y++, 2, 1.0));
			jPanelTop.add(new JLabel("Y scale : "), gbc(0, y, 1, 0.0));
			jPanelTop.add(getJComboBoxYScaleType(), gbc(1, y++, 1, 1.0));
			jPanelTop.add(getYRangeEditor(), gbc(0, y++, 2, 1.0));
			jPanelTop.add(getJLabelNegativeValuesY(), gbc(0, y++, 2, 1.0));
			// getJLabelWarning is not defined here; it comes from the ViewerPropertyEditor base
			// class.
			jPanelTop.add(getJLabelWarning(), gbc(0, y++, 2, 1.0));
			jPanelTop.add(getJButtonConfigDialog(), gbc(0, y++, 2, 1.0));
			jPanelTop.add(getMouseKeyboardPropertyEditor(), gbc(0, y++, 2, 1.0));
		}
		return jPanelTop;
	}

	private XAxisChooser getXAxisChooser() {
		if (xAxisChooser == null) {
			xAxisChooser = new XAxisChooser();
			xAxisChooser.setName("XAxisChooser");
			xAxisChooser.setLabel("X axis : ");
			// Selections in the chooser reach onXAxisChanged on this editor.
			xAxisChooser.addListener(this);
		}
		return xAxisChooser;
	}

	private JComboBox getJComboBoxXScaleType() {
		if (jComboBoxXScaleType == null) {
			jComboBoxXScaleType = new JComboBox();
			jComboBoxXScaleType.setName("JComboBoxXScaleType");
			jComboBoxXScaleType.addItemListener(eventHandler);
		}
		return jComboBoxXScaleType;
	}

	private JComboBox getJComboBoxYScaleType() {
		if (jComboBoxYScaleType == null) {
			jComboBoxYScaleType = new JComboBox();
			jComboBoxYScaleType.setName("JComboBoxYScaleType");
			jComboBoxYScaleType.addItemListener(eventHandler);
		}
		return jComboBoxYScaleType;
	}

	private ValueRangeEditor getXRangeEditor() {
		if (xRangeEditor == null) {
			xRangeEditor = new ValueRangeEditor("X");
			xRangeEditor.addPropertyChangeListener(eventHandler);
			xRangeEditor.addResetRangeListener(eventHandler);
			// The text fields are registered under the keys that warningClear and warningDisplay
			// use.
			warningRegisterComponent("xmin", xRangeEditor.getJTextFieldMin());
			warningRegisterComponent("xmax", xRangeEditor.getJTextFieldMax());
		}
		return xRangeEditor;
	}

	private ValueRangeEditor getYRangeEditor() {
		if (yRangeEditor == null) {
			yRangeEditor = new ValueRangeEditor("Y");
			yRangeEditor.addPropertyChangeListener(eventHandler);
			yRangeEditor.addResetRangeListener(eventHandler);
			warningRegisterComponent("ymin", yRangeEditor.getJTextFieldMin());
			warningRegisterComponent("ymax", yRangeEditor.getJTextFieldMax());
		}
		return yRangeEditor;
	}

	private JLabel getJLabelNegativeValuesX() {
		if (jLabelNegativeValuesX == null) {
			jLabelNegativeValuesX = new JLabel("Zero or negative X values not shown");
			jLabelNegativeValuesX.setForeground(Color.red);
			// Hidden until setViewer or a SHOW_NEGATIVE event makes it visible.
			jLabelNegativeValuesX.setVisible(false);
		}
		return jLabelNegativeValuesX;
	}

	private JLabel getJLabelNegativeValuesY() {
		if (jLabelNegativeValuesY == null) {
			jLabelNegativeValuesY = new JLabel("Zero or negative Y values not shown");
			jLabelNegativeValuesY.setForeground(Color.red);
			jLabelNegativeValuesY.setVisible(false);
		}
		return jLabelNegativeValuesY;
	}

	private JButton getJButtonConfigDialog() {
		if (jButtonConfigDialog == null) {
			jButtonConfigDialog = new JButton("More...");
			jButtonConfigDialog.setName("JButtonConfigDialog");
			jButtonConfigDialog.addActionListener(eventHandler);
		}
		return jButtonConfigDialog;
	}

	private MapViewerMouseKeyboardHandlerPropertyEditor getMouseKeyboardPropertyEditor() {
		if (mouseKeyboardPropertyEditor == null) {
			mouseKeyboardPropertyEditor = new MapViewerMouseKeyboardHandlerPropertyEditor();
			mouseKeyboardPropertyEditor.setName("MouseKeyboardPropertyEditor");
		}
		return mouseKeyboardPropertyEditor;
	}

	/**
	 * Built once; its parent is the frame of the first plotter edited.
	 */
	private PlotterSettingsDialog getPlotterSettingsDialog() {
		if (plotterSettingsDialog == null) {
			// The button is enabled only by setViewer, after plotter is assigned, so plotter is
			// set here. getAncestorOfClass returns null when the plotter has no Frame ancestor.
			Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, plotter);
			plotterSettingsDialog = new PlotterSettingsDialog(parentFrame, true);
		}
		return plotterSettingsDialog;
	}
}
