/*
 * The chooser edits a PlotMark through two combos, one for shape and one for size, both starting
 * with nothing selected. A user selection builds a new mark from both combos, once both have a
 * value, and fires "plotMark". setPlotMark pushes a mark into the combos under the adjusting flag,
 * so their item events do not rebuild the mark, then fires once. The shape combo draws each shape
 * with a ShapeIcon beside its name.
 */
package org.brametro.janis.app.gui.viewer.plotter.plots;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.brametro.janis.view.plot.PlotMark;

/**
 * Chooses a plot mark: its shape and its size. A change fires the bound property "plotMark".
 */
public class PlotMarkChooser extends JPanel {
	public static final long serialVersionUID = 5350643909130537284L;

	public static final String PROPERTY_PLOT_MARK = "plotMark";

	/**
	 * Icons are 16 px squares.
	 */
	private static final int ICON_SIZE = 16;

	private JComboBox jComboBoxShape;
	private JComboBox jComboBoxSize;

	/**
	 * Null until setPlotMark, or until both combos have a value.
	 */
	private PlotMark plotMark = null;

	/** true while the combos are set by program */
	private boolean adjusting = false;

	/** Draws a mark shape */
	private static class ShapeIcon implements Icon {
		private final PlotMark.PlotMarkShape shape;

		ShapeIcon(PlotMark.PlotMarkShape shape) {
			this.shape = shape;
		}

		public int getIconWidth() {
			return ICON_SIZE;
		}

		public int getIconHeight() {
			return ICON_SIZE;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Works on a copy, so the antialiasing hint and colour do not leak into the renderer's
			// graphics; the copy is disposed below.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Grey when the painting component is disabled.
			g2.setColor(c.isEnabled() ? Color.black : Color.gray);
			// Centred at (x + 8.0, y + 8.0); the last argument is 16 / 2.0 - 2 = 6.0.
			shape.draw(g2, x + ICON_SIZE / 2.0, y + ICON_SIZE / 2.0, ICON_SIZE / 2.0 - 2);
			g2.dispose();
		}
	}

	/** Shows a shape with its drawing and its name */
	private static class ShapeRenderer extends DefaultListCellRenderer {
		public static final long serialVersionUID = 5350643909130537284L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The superclass sets the colours and the default text. Values that are not shapes,
			// such as null for no selection, keep that text and get no icon.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof PlotMark.PlotMarkShape) {
				PlotMark.PlotMarkShape shape = (PlotMark.PlotMarkShape) value;
				setIcon(new ShapeIcon(shape));
				setText(shape.getName());
			}
			return this;
		}
	}

	public PlotMarkChooser() {
		super(new GridBagLayout());
		setName("PlotMarkChooser");

		// Labels sit right-aligned in column 0; the combos stretch in column 1.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.EAST;
		add(new JLabel("Shape : "), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		add(getJComboBoxShape(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.EAST;
		add(new JLabel("Size : "), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		add(getJComboBoxSize(), gbc);
	}

	public PlotMark getPlotMark() {
		return plotMark;
	}

	/**
	 * Shows the mark (none selected for null). Fires "plotMark" if it changed.
	 */
	public void setPlotMark(PlotMark newPlotMark) {
		// The field is updated before the combos are touched, and the property is fired after
		// them.
		PlotMark oldPlotMark = plotMark;
		plotMark = newPlotMark;
		// Without the flag, setting the shape first would call onChoice and fire a mark with the
		// new shape and the old size.
		adjusting = true;
		try {
			// Null clears both selections. The size is boxed as a Float to match the items, which
			// onChoice reads back as Float.
			getJComboBoxShape().setSelectedItem(newPlotMark == null ? null : newPlotMark.getShape());
			getJComboBoxSize().setSelectedItem(newPlotMark == null ? null : Float.valueOf(newPlotMark.getSize()));
		} finally {
			adjusting = false;
		}
		// Component.firePropertyChange sends nothing when the old and new marks are equal non-null
		// values.
		firePropertyChange(PROPERTY_PLOT_MARK, oldPlotMark, newPlotMark);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getJComboBoxShape().setEnabled(enabled);
		getJComboBoxSize().setEnabled(enabled);
	}

	/**
	 * Builds the mark from the two combos, once both are chosen.
	 */
	private void onChoice() {
		// Example: after setPlotMark(null), picking a shape finds size null and returns. The mark
		// is built and fired only once a size is picked too.
		PlotMark.PlotMarkShape shape = (PlotMark.PlotMarkShape) getJComboBoxShape().getSelectedItem();
		Float size = (Float) getJComboBoxSize().getSelectedItem();
		if ((shape == null) || (size == null)) {
			return;
		}
		PlotMark oldPlotMark = plotMark;
		// A new mark each time, combining the choice just made with the other combo's current
		// value.
		plotMark = new PlotMark(shape, size.floatValue());
		firePropertyChange(PROPERTY_PLOT_MARK, oldPlotMark, plotMark);
	}

	private JComboBox getJComboBoxShape() {
		if (jComboBoxShape == null) {
			jComboBoxShape = new JComboBox(PlotMark.getAvailablesShapes());
			jComboBoxShape.setName("JComboBoxShape");
			jComboBoxShape.setRenderer(new ShapeRenderer());
			// A JComboBox built from an array preselects the first item; clearing it shows nothing
			// until a mark is set or chosen.
			jComboBoxShape.setSelectedItem(null);
			jComboBoxShape.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// DESELECTED events and program changes are ignored, so one user pick calls
					// onChoice once.
					if (!adjusting && (e.getStateChange() == ItemEvent.SELECTED)) {
						onChoice();
					}
				}
			});
		}
		return jComboBoxShape;
	}

	private JComboBox getJComboBoxSize() {
		if (jComboBoxSize == null) {
			jComboBoxSize = new JComboBox(PlotMark.getAvailablesSizes());
			jComboBoxSize.setName("JComboBoxSize");
			jComboBoxSize.setSelectedItem(null);
			jComboBoxSize.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!adjusting && (e.getStateChange() == ItemEvent.SELECTED)) {
						onChoice();
					}
				}
			});
		}
		return jComboBoxSize;
	}
}
