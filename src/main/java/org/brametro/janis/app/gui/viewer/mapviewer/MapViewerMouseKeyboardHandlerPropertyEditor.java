/*
 * Panel of check boxes and step lists bound to one ViewerMouseKeyboardHandler.
 * setMouseKeyboardHandler copies the handler's options into the controls under the adjusting flag.
 * After that, the shared item listener writes each user change back to the handler. The scroll
 * list is enabled only with the keyboard check box, and without a handler every control stays
 * disabled.
 */
package org.brametro.janis.app.gui.viewer.mapviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.viewer.common.ViewerMouseKeyboardHandler;

/**
 * Edits what the mouse and the keyboard do on a map: zoom by rectangle, zoom by wheel, keyboard
 * scrolling and the size of the scroll and zoom steps.
 */
public class MapViewerMouseKeyboardHandlerPropertyEditor extends JPanel {
	public static final long serialVersionUID = 5350643909130537284L;

	/** A step, shown as a percentage */
	private static class StepItem {
		/**
		 * A step as a fraction. Wrapping it lets the lists show a rounded percent and lets a value
		 * read from the handler be matched to a list entry.
		 */
		private final double proportion;

		StepItem(double proportion) {
			this.proportion = proportion;
		}

		@Override
		public boolean equals(Object o) {
			// Exact comparison: a handler value selects an entry only when it equals one of the
			// listed steps.
			return (o instanceof StepItem) && (((StepItem) o).proportion == proportion);
		}

		@Override
		public int hashCode() {
			return Double.valueOf(proportion).hashCode();
		}

		@Override
		public String toString() {
			// 0.33 shows as "33 %", 0.05 as "5 %".
			return Math.round(proportion * 100) + " %";
		}
	}

	/**
	 * The only steps the two lists offer, as fractions.
	 */
	private static final double[] SCROLL_STEPS = { 0.05, 0.1, 0.25, 0.5 };
	private static final double[] ZOOM_STEPS = { 0.1, 0.2, 0.33, 0.5 };

	private ViewerMouseKeyboardHandler handler;

	private JCheckBox jCheckBoxZoomRectangle;
	private JCheckBox jCheckBoxZoomWheel;
	private JCheckBox jCheckBoxKeyboard;
	private JComboBox jComboBoxScroll;
	private JComboBox jComboBoxZoom;

	/** true while the controls are set by program */
	private boolean adjusting = false;

	private final ItemListener itemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// Events raised while the controls are loaded from the handler, or with no handler
			// bound, are not written back.
			if (adjusting || (handler == null)) {
				return;
			}
			try {
				if (e.getSource() == jCheckBoxZoomRectangle) {
					handler.setZoomByRectangle(jCheckBoxZoomRectangle.isSelected());
				} else if (e.getSource() == jCheckBoxZoomWheel) {
					handler.setZoomByWheel(jCheckBoxZoomWheel.isSelected());
				} else if (e.getSource() == jCheckBoxKeyboard) {
					handler.setKeyboardEnabled(jCheckBoxKeyboard.isSelected());
					// Unticking keyboard scrolling greys out its step list. Ticking it enables the
					// list again only if the panel itself is enabled.
					jComboBoxScroll.setEnabled(isEnabled() && jCheckBoxKeyboard.isSelected());
				} else if ((e.getSource() == jComboBoxScroll) && (e.getStateChange() == ItemEvent.SELECTED)) {
					handler.setScrollProportion(((StepItem) e.getItem()).proportion);
				} else if ((e.getSource() == jComboBoxZoom) && (e.getStateChange() == ItemEvent.SELECTED)) {
					handler.setZoomFactor(((StepItem) e.getItem()).proportion);
				}
			} catch (Throwable t) {
				// Errors from the handler go to the application error handler instead of leaving
				// the event.
				JanisErrorHandler.catchError(t);
			}
		}
	};

	public MapViewerMouseKeyboardHandlerPropertyEditor() {
		super(new GridBagLayout());
		setBorder(new TitledBorder("Mouse and keyboard"));
		jCheckBoxZoomRectangle = new JCheckBox("Zoom by dragging a rectangle");
		jCheckBoxZoomWheel = new JCheckBox("Zoom with the wheel");
		jCheckBoxKeyboard = new JCheckBox("Scroll with the arrows");
		jComboBoxScroll = new JComboBox();
		for (double d : SCROLL_STEPS) {
			jComboBoxScroll.addItem(new StepItem(d));
		}
		jComboBoxZoom = new JComboBox();
		for (double d : ZOOM_STEPS) {
			jComboBoxZoom.addItem(new StepItem(d));
		}

		int y = 0;
		add(jCheckBoxZoomRectangle, constraints(0, y++, 2));
		add(jCheckBoxZoomWheel, constraints(0, y++, 2));
		add(new JLabel("Zoom step : "), constraints(0, y, 1));
		add(jComboBoxZoom, constraints(1, y++, 1));
		add(jCheckBoxKeyboard, constraints(0, y++, 2));
		add(new JLabel("Scroll step : "), constraints(0, y, 1));
		add(jComboBoxScroll, constraints(1, y++, 1));

		jCheckBoxZoomRectangle.addItemListener(itemListener);
		jCheckBoxZoomWheel.addItemListener(itemListener);
		jCheckBoxKeyboard.addItemListener(itemListener);
		jComboBoxScroll.addItemListener(itemListener);
		jComboBoxZoom.addItemListener(itemListener);
		// Starts disabled, as no handler is bound yet.
		setEnabled(false);
	}

	private static GridBagConstraints constraints(int x, int y, int width) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.anchor = GridBagConstraints.WEST;
		// Single-width cells of the second column stretch and take the extra width; labels and
		// check boxes keep their natural size. For example, constraints(1, 2, 1) gives the zoom
		// list HORIZONTAL fill and weight 1.
		gbc.fill = (width == 1 && x == 1) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		gbc.weightx = (x == 1) ? 1.0 : 0.0;
		gbc.insets = new Insets(2, 4, 2, 4);
		return gbc;
	}

	/**
	 * Shows the options of a handler and binds the editor to it.
	 */
	public void setMouseKeyboardHandler(ViewerMouseKeyboardHandler handler) {
		this.handler = handler;
		// adjusting stops the selections below from echoing back to the handler. The finally
		// lowers it even if a getter throws.
		adjusting = true;
		try {
			if (handler != null) {
				jCheckBoxZoomRectangle.setSelected(handler.isZoomByRectangle());
				jCheckBoxZoomWheel.setSelected(handler.isZoomByWheel());
				jCheckBoxKeyboard.setSelected(handler.isKeyboardEnabled());
				// A value that matches no listed step leaves the list's previous selection, since
				// a non-editable combo box ignores items it does not contain.
				jComboBoxScroll.setSelectedItem(new StepItem(handler.getScrollProportion()));
				jComboBoxZoom.setSelectedItem(new StepItem(handler.getZoomFactor()));
			}
		} finally {
			adjusting = false;
		}
		// A null handler disables every control; the values they show stay as they were.
		setEnabled(handler != null);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enabling takes effect only with a handler bound.
		boolean b = enabled && (handler != null);
		super.setEnabled(b);
		jCheckBoxZoomRectangle.setEnabled(b);
		jCheckBoxZoomWheel.setEnabled(b);
		jCheckBoxKeyboard.setEnabled(b);
		jComboBoxZoom.setEnabled(b);
		// The scroll list also needs the keyboard check box ticked.
		jComboBoxScroll.setEnabled(b && jCheckBoxKeyboard.isSelected());
	}
}
