/*
 * Swing panel that edits a ContinuousPlotProperty through a stroke chooser for the line and an
 * error panel holding a show-Y-errors check box and an opacity combo box. setPlotProperty copies
 * the property into the controls while eventsEnabled is false, so the listener callbacks this
 * triggers return early. After that, EventHandler routes user edits from the controls into the
 * property's setters. The opacity controls are enabled only when the panel is enabled, the
 * property has Y errors and they are shown; setPlotProperty, setEnabled and onShowYErrors each
 * recompute this, and all child components are built lazily by their getters.
 */
package org.brametro.janis.app.gui.viewer.plotter.plots;

import java.awt.BasicStroke;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.tools.JComponentTestBench;
import org.brametro.tools.StrokeToolbox;
import org.brametro.tools.strokechooser.JStrokeChooser;

public class ContinuousPlotPropertyEditor extends JPanel implements PlotPropertyEditor {

	/**
	 * Combo box entry holding an opacity percent; equality and hash use only the percent, so a
	 * fresh instance built from the property's value matches the list entry with the same number.
	 */
	private static class OpacityItem {

		public OpacityItem(int opacity) {
			super();
			this.percent = opacity;
		}

		private final int percent;

		public int getOpacity() {
			return this.percent;
		}

		@Override
		public boolean equals(Object obj) {

			if (!(obj instanceof OpacityItem)) {
				return false;
			}

			OpacityItem item = (OpacityItem) obj;

			return this.percent == item.percent;
		}

		@Override
		public int hashCode() {
			return this.percent;
		}

		@Override
		public String toString() {
			// Renders the percent for display, e.g. 25 gives "25 %".
			return Integer.toString(this.percent) + " %";
		}

	}

	/**
	 * One listener shared by all controls, dispatching on the event source to the matching on...
	 * method.
	 */
	private class EventHandler implements ItemListener, PropertyChangeListener {
		public void itemStateChanged(ItemEvent evt) {
			if (evt.getSource() == ContinuousPlotPropertyEditor.this.getJCheckBoxShowYErrors()) {
				ContinuousPlotPropertyEditor.this.onShowYErrors(evt);
			}
			// A combo selection change fires a DESELECTED event for the old item and a SELECTED
			// event for the new one, and both arrive here; onErrorOpacityItemStateChanged drops
			// the first.
			if (evt.getSource() == ContinuousPlotPropertyEditor.this.getJComboboxErrorOpacity()) {
				ContinuousPlotPropertyEditor.this.onErrorOpacityItemStateChanged(evt);
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == ContinuousPlotPropertyEditor.this.getJStrokeChooser()) {
				if ("selectedStroke".equals(evt.getPropertyName())) {
					ContinuousPlotPropertyEditor.this.onSelectedStrokeChanged();
				}
			}

		}
	}

	private JStrokeChooser jStrokeChooser;
	private JPanel jPanelError;
	private JCheckBox jCheckBoxShowYErrors;
	private JLabel jLabelErrorOpacity;
	private JComboBox jComboboxErrorOpacity;

	/** the event handler */
	private final EventHandler eventHandler;

	/**
	 * Cleared while setPlotProperty pushes values into the controls, so the resulting listener
	 * calls do not write the same values back into the property.
	 */
	private boolean eventsEnabled = true;

	/**
	 * Null until setPlotProperty is called; user edits made before that reach the handlers with no
	 * property to write to.
	 */
	private ContinuousPlotProperty continuousPlotProperty;

	public ContinuousPlotPropertyEditor() {
		// Must exist before initialize, because initConnections registers it on the controls.
		this.eventHandler = new EventHandler();
		this.initialize();
	}

	public void setPlotProperty(PlotProperty plotProperty) {

		// A null argument also fails instanceof and is rejected here.
		if (!(plotProperty instanceof ContinuousPlotProperty)) {
			throw new IllegalArgumentException("plotProperty is not a ContinuousPlotProperty");
		}

		this.continuousPlotProperty = (ContinuousPlotProperty) plotProperty;

		// The finally block re-enables events even when a getter or a control throws partway
		// through.
		try {
			this.eventsEnabled = false;

			this.getJStrokeChooser().setSelectedStroke(this.continuousPlotProperty.getStroke());
			this.getJStrokeChooser().setSelectedColor(this.continuousPlotProperty.getColor());

			// The check box is usable only when the property actually has Y errors, even if it is
			// selected.
			this.getJCheckBoxShowYErrors().setEnabled(
					this.isEnabled() && this.continuousPlotProperty.isYErrorsAvailable());
			this.getJCheckBoxShowYErrors().setSelected(this.continuousPlotProperty.isShowYErrors());
			this
					.getJLabelErrorOpacity()
					.setEnabled(
							this.isEnabled() && this.continuousPlotProperty.isYErrorsAvailable()
									&& this.continuousPlotProperty.isShowYErrors());
			this
					.getJComboboxErrorOpacity()
					.setEnabled(
							this.isEnabled() && this.continuousPlotProperty.isYErrorsAvailable()
									&& this.continuousPlotProperty.isShowYErrors());
			// A percent absent from the list, e.g. 60, matches no entry, and an uneditable
			// JComboBox then keeps its previous selection.
			this.getJComboboxErrorOpacity().setSelectedItem(
					new OpacityItem(this.continuousPlotProperty.getErrorOpacity()));

		} finally {
			this.eventsEnabled = true;
		}
	}

	private void onShowYErrors(ItemEvent evt) {
		try {
			if (!this.eventsEnabled) {
				return;
			}

			// SELECTED means the box was just ticked, DESELECTED that it was cleared.
			boolean showYErrors = evt.getStateChange() == ItemEvent.SELECTED;
			this.continuousPlotProperty.setShowYErrors(showYErrors);

			// now update our enabled state
			this.getJLabelErrorOpacity().setEnabled(this.isEnabled() && showYErrors);
			// The enabled state follows the new value directly, so the opacity controls grey out
			// as soon as the box is cleared.
			this.getJComboboxErrorOpacity().setEnabled(this.isEnabled() && showYErrors);

		} catch (Throwable t) {
			this.handleException(t);
		}
	}

	private void onErrorOpacityItemStateChanged(ItemEvent evt) {
		try {
			if (!this.eventsEnabled) {
				return;
			}

			// Skipping the DESELECTED half of a change means the property's opacity setter is
			// called once per user choice.
			if (evt.getStateChange() != ItemEvent.SELECTED) {
				return;
			}

			OpacityItem item = (OpacityItem) evt.getItem();
			this.continuousPlotProperty.setErrorOpacity(item.getOpacity());

		} catch (Throwable t) {
			this.handleException(t);
		}
	}

	private void onSelectedStrokeChanged() {
		try {
			if (!this.eventsEnabled) {
				return;
			}

			// Reads the chooser's current stroke instead of the event's new value; only the stroke
			// is copied, since color choice is turned off in the chooser.
			this.continuousPlotProperty.setStroke(this.getJStrokeChooser().getSelectedStroke());
		} catch (Throwable t) {
			this.handleException(t);
		}
	}

	@Override
	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		// The error panel, check box and label follow the editor's opacity; the combo box is not
		// touched and keeps its own.
		this.getJPanelError().setOpaque(isOpaque);
		this.getJCheckBoxShowYErrors().setOpaque(isOpaque);
		this.getJLabelErrorOpacity().setOpaque(isOpaque);

		this.getJStrokeChooser().setOpaque(isOpaque);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.getJStrokeChooser().setEnabled(enabled);
		// With no property yet, each control's enabled state follows enabled alone; && binds
		// tighter than ||, so the opacity checks read as null || (available && shown).
		this.getJCheckBoxShowYErrors().setEnabled(
				enabled && (this.continuousPlotProperty == null || this.continuousPlotProperty.isYErrorsAvailable()));
		this.getJLabelErrorOpacity().setEnabled(
				enabled
						&& (this.continuousPlotProperty == null || this.continuousPlotProperty.isYErrorsAvailable()
								&& this.continuousPlotProperty.isShowYErrors()));
		this.getJComboboxErrorOpacity().setEnabled(
				enabled
						&& (this.continuousPlotProperty == null || this.continuousPlotProperty.isYErrorsAvailable()
								&& this.continuousPlotProperty.isShowYErrors()));
	}

	private void initialize() {
		try {
			this.setName("ContinuousPlotPropertyEditor");
			// One row with as many columns as components, giving the stroke chooser and the error
			// panel equal widths side by side.
			this.setLayout(new GridLayout(1, 0));
			this.add(this.getJStrokeChooser());
			this.add(this.getJPanelError());
			// Listeners are attached last, once the getters above have created the components.
			this.initConnections();
		} catch (Throwable t) {
			this.handleException(t);
		}
	}

	private void initConnections() {

		// listen to stroke changes and to the error controls
		this.getJStrokeChooser().addPropertyChangeListener("selectedStroke", this.eventHandler);
		this.getJCheckBoxShowYErrors().addItemListener(this.eventHandler);
		this.getJComboboxErrorOpacity().addItemListener(this.eventHandler);

	}

	/**
	 * Every handler and getter routes caught throwables here, so failures are reported instead of
	 * propagating into Swing's event dispatch.
	 */
	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * Creates and configures the chooser on first call and returns the same instance after that;
	 * if construction throws, the error is reported and the field may still be null.
	 */
	private JStrokeChooser getJStrokeChooser() {
		if (this.jStrokeChooser == null) {
			try {

				this.jStrokeChooser = new JStrokeChooser();
				this.jStrokeChooser.setName("StrokeChooser");
				this.jStrokeChooser.setBorder(new TitledBorder("Line"));
				// The line must always have a stroke, color is not picked here, and no preview is
				// drawn.
				this.jStrokeChooser.setAllowNullStroke(false);
				this.jStrokeChooser.setAllowColorChoice(false);
				this.jStrokeChooser.setDisplayPreview(false);

			} catch (Throwable t) {
				this.handleException(t);
			}
		}
		return this.jStrokeChooser;
	}

	private JPanel getJPanelError() {
		if (this.jPanelError == null) {
			try {

				this.jPanelError = new JPanel();
				this.jPanelError.setName("JPanelError");
				this.jPanelError.setBorder(new TitledBorder("Error"));

				this.jPanelError.setLayout(new GridBagLayout());

				// Row 0 holds the check box across both columns; row 1 puts the label in column 0
				// and the combo box in column 1, each with 4-pixel insets.
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.gridwidth = 2;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.insets = new Insets(4, 4, 4, 4);
				this.jPanelError.add(this.getJCheckBoxShowYErrors(), gbc);

				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 1;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = new Insets(4, 4, 4, 4);
				this.jPanelError.add(this.getJLabelErrorOpacity(), gbc);

				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 1;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = new Insets(4, 4, 4, 4);
				this.jPanelError.add(this.getJComboboxErrorOpacity(), gbc);
			} catch (Throwable t) {
				this.handleException(t);
			}
		}
		return this.jPanelError;
	}

	private JCheckBox getJCheckBoxShowYErrors() {
		if (this.jCheckBoxShowYErrors == null) {
			try {
				this.jCheckBoxShowYErrors = new JCheckBox();
				this.jCheckBoxShowYErrors.setName("JCheckBoxShowYErrors");
				this.jCheckBoxShowYErrors.setText("show Y errors");
			} catch (Throwable t) {
				this.handleException(t);
			}
		}
		return this.jCheckBoxShowYErrors;
	}

	private JLabel getJLabelErrorOpacity() {
		if (this.jLabelErrorOpacity == null) {
			try {
				this.jLabelErrorOpacity = new JLabel();
				this.jLabelErrorOpacity.setName("JLabelErrorOpacity");
				this.jLabelErrorOpacity.setText("Opacity : ");
			} catch (Throwable t) {
				this.handleException(t);
			}
		}
		return this.jLabelErrorOpacity;
	}

	private JComboBox getJComboboxErrorOpacity() {
		if (this.jComboboxErrorOpacity == null) {
			try {
				this.jComboboxErrorOpacity = new JComboBox();
				this.jComboboxErrorOpacity.setName("JComboboxErrorOpacity");

				// Fifteen fixed choices: 0 to 50 in steps of 5, then 75, 80, 90 and 100.
				this.jComboboxErrorOpacity.setModel(new DefaultComboBoxModel(new Object[] {
						new OpacityItem(0), new OpacityItem(5), new OpacityItem(10), new OpacityItem(15),
						new OpacityItem(20), new OpacityItem(25), new OpacityItem(30), new OpacityItem(35),
						new OpacityItem(40), new OpacityItem(45), new OpacityItem(50), new OpacityItem(75),
						new OpacityItem(80), new OpacityItem(90), new OpacityItem(100) }));
			} catch (Throwable t) {
				this.handleException(t);
			}
		}
		return this.jComboboxErrorOpacity;
	}

	/**
	 * Manual test harness that shows the editor on a JComponentTestBench, with two buttons that
	 * switch it between two properties.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			// Each setter override prints its argument before delegating, so every write the
			// editor makes to the property shows on standard output.
			ContinuousPlotProperty pp1 = new ContinuousPlotProperty(true) {

				@Override
				public void setEnlargeXRange(boolean enlargeXRange) {
					System.out.println("setEnlargeXRange(" + enlargeXRange + ")");
					super.setEnlargeXRange(enlargeXRange);
				}

				@Override
				public void setShowYErrors(boolean newShowYErrors) {
					System.out.println("setShowYErrors(" + newShowYErrors + ")");
					super.setShowYErrors(newShowYErrors);
				}

				@Override
				public void setErrorOpacity(int newErrorsOpacity) {
					System.out.println("setErrorOpacity(" + newErrorsOpacity + ")");
					super.setErrorOpacity(newErrorsOpacity);
				}

				@Override
				public void setStroke(java.awt.BasicStroke newStroke) {
					System.out.println("setStroke(" + StrokeToolbox.strokeToString(newStroke) + ")");
					super.setStroke(newStroke);
				}

			};
			// Same logging wrapper as pp1, built with false instead of true, so the two buttons
			// load properties that differ in that constructor argument.
			ContinuousPlotProperty pp2 = new ContinuousPlotProperty(false) {

				@Override
				public void setEnlargeXRange(boolean enlargeXRange) {
					System.out.println("setEnlargeXRange(" + enlargeXRange + ")");
					super.setEnlargeXRange(enlargeXRange);
				}

				@Override
				public void setShowYErrors(boolean newShowYErrors) {
					System.out.println("setShowYErrors(" + newShowYErrors + ")");
					super.setShowYErrors(newShowYErrors);
				}

				@Override
				public void setErrorOpacity(int newErrorsOpacity) {
					System.out.println("setErrorOpacity(" + newErrorsOpacity + ")");
					super.setErrorOpacity(newErrorsOpacity);
				}

				@Override
				public void setStroke(java.awt.BasicStroke newStroke) {
					System.out.println("setStroke(" + StrokeToolbox.strokeToString(newStroke) + ")");
					super.setStroke(newStroke);
				}

			};
			// Gives pp2 a 4-wide stroke so switching properties visibly changes the chooser's
			// selection.
			pp2.setStroke(new BasicStroke(4));

			JComponentTestBench bench = new JComponentTestBench(new ContinuousPlotPropertyEditor(), 2);
			// Each button is given the method name, its parameter type and the property instance
			// to pass in.
			bench.addButton("setPlotProperty(1)", "setPlotProperty", PlotProperty.class, pp1);
			bench.addButton("setPlotProperty(2)", "setPlotProperty", PlotProperty.class, pp2);
			bench.go();

		} catch (Throwable exception) {
			// Harness failures, including look-and-feel setup, are printed to standard output.
			exception.printStackTrace(System.out);
		}
	}
}
