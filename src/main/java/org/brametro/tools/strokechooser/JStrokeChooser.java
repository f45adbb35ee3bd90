/*
 * Edits a BasicStroke and a colour through a pattern combo box, a width spinner and a colour
 * button, with a preview panel. Widget edits go through strokeEdited, which builds a new stroke
 * and hands it to setSelectedStroke. The setters store the value, call update to push it back into
 * the widgets, and then fire the property. The updating flag is set while widgets are being filled
 * or set, so their own events do not feed back into strokeEdited or the colour setter.
 */
package org.brametro.tools.strokechooser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.brametro.tools.colorchooser.JColorButton;

/**
 * Chooses a line: its dash pattern, its width and (optionally) its colour, with a preview. No line
 * at all (null stroke) may be allowed. Changes fire the properties "selectedStroke" and
 * "selectedColor".
 */
public class JStrokeChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Dash patterns for a line of width 1; null is a solid line. findPattern returns indexes into
	 * this array, shifted by one when "none" is listed first.
	 */
	private static final float[][] DASHES = {null, {8f, 4f}, {2f, 3f}, {8f, 3f, 2f, 3f}};

	private final JComboBox<Object> patterns = new JComboBox<Object>();
	/**
	 * Width from 0.1 to 20 in steps of 0.5, starting at 1.
	 */
	private final JSpinner width = new JSpinner(new SpinnerNumberModel(1.0, 0.1, 20.0, 0.5));
	private final JColorButton colorButton = new JColorButton();
	private final JLabel widthLabel = new JLabel("Width");
	private final JPanel preview = new JPanel() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// With no stroke the preview stays empty; a null colour is previewed in black.
			if (selectedStroke != null) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(selectedColor == null ? Color.black : selectedColor);
				g2.setStroke(selectedStroke);
				int y = getHeight() / 2;
				g2.drawLine(4, y, getWidth() - 4, y);
				g2.dispose();
			}
		}
	};

	/**
	 * Starts as a solid line of width 1, so the preview shows a line before any choice is made.
	 */
	private BasicStroke selectedStroke = new BasicStroke(1.0f);
	private Color selectedColor = Color.black;
	private boolean allowNullStroke;
	private boolean updating;

	public JStrokeChooser() {
		super(new GridBagLayout());
		patterns.setRenderer(new BasicStrokeCellRenderer());
		colorButton.setText("Color");
		preview.setPreferredSize(new Dimension(80, 20));
		fillPatterns();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		add(patterns, c);
		c.gridy = 1;
		c.gridwidth = 1;
		add(widthLabel, c);
		c.gridx = 1;
		add(width, c);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		add(colorButton, c);
		c.gridy = 3;
		add(preview, c);
		patterns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				strokeEdited();
			}
		});
		width.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				strokeEdited();
			}
		});
		colorButton.addPropertyChangeListener("selectedColor", new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				if (!updating) {
					setSelectedColor(colorButton.getSelectedColor());
				}
			}
		});
		// Pushes the initial stroke and colour into the widgets so they agree from the start.
		update();
	}

	private void fillPatterns() {
		updating = true;
		try {
			DefaultComboBoxModel<Object> m = new DefaultComboBoxModel<Object>();
			if (allowNullStroke) {
				m.addElement("none");
			}
			for (float[] dash : DASHES) {
				// The entries are 1.5-wide samples used only for their dash arrays; the width of
				// the chosen stroke comes from the spinner.
				m.addElement(new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
			}
			patterns.setModel(m);
		} finally {
			updating = false;
		}
	}

	private void strokeEdited() {
		if (updating) {
			return;
		}
		Object item = patterns.getSelectedItem();
		// Any selection other than a stroke, either the "none" entry or no selection, gives a null
		// stroke.
		if (!(item instanceof BasicStroke)) {
			setSelectedStroke(null);
			return;
		}
		BasicStroke pattern = (BasicStroke) item;
		float w = ((Number) width.getValue()).floatValue();
		float[] dash = pattern.getDashArray();
		if (dash != null) {
			float[] scaled = new float[dash.length];
			for (int i = 0; i < dash.length; i++) {
				// Scales the pattern by the width, but never below 1: pattern {8, 4} at width 3
				// gives {24, 12}, while at width 0.5 it stays {8, 4}.
				scaled[i] = dash[i] * Math.max(1f, w);
			}
			dash = scaled;
		}
		// End cap and join are kept from the previous stroke, or are butt and miter when there was
		// none.
		int cap = selectedStroke == null ? BasicStroke.CAP_BUTT : selectedStroke.getEndCap();
		int join = selectedStroke == null ? BasicStroke.JOIN_MITER : selectedStroke.getLineJoin();
		setSelectedStroke(new BasicStroke(w, cap, join, 10f, dash, 0f));
	}

	/** The chosen stroke; null for no line. */
	public BasicStroke getSelectedStroke() {
		return selectedStroke;
	}

	public void setSelectedStroke(BasicStroke stroke) {
		BasicStroke old = selectedStroke;
		selectedStroke = stroke;
		update();
		firePropertyChange("selectedStroke", old, stroke);
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(Color color) {
		Color old = selectedColor;
		selectedColor = color;
		update();
		firePropertyChange("selectedColor", old, color);
	}

	/** Whether the colour can be chosen here (the colour button is shown). */
	public void setAllowColorChoice(boolean allow) {
		colorButton.setVisible(allow);
	}

	/** Whether "none" (no line, null stroke) can be chosen. */
	public void setAllowNullStroke(boolean allow) {
		allowNullStroke = allow;
		fillPatterns();
		update();
	}

	/** Whether the preview line is shown. */
	public void setDisplayPreview(boolean display) {
		preview.setVisible(display);
	}

	/**
	 * Runs with updating set, so setting the spinner and combo box here does not re-enter
	 * strokeEdited. A null stroke disables the width and selects "none", or selects nothing when
	 * "none" is not listed.
	 */
	private void update() {
		updating = true;
		try {
			if (selectedStroke == null) {
				patterns.setSelectedItem(allowNullStroke ? "none" : null);
				width.setEnabled(false);
			} else {
				width.setEnabled(true);
				width.setValue((double) selectedStroke.getLineWidth());
				patterns.setSelectedIndex(findPattern(selectedStroke));
			}
			// The colour button's own "selectedColor" event is ignored while updating, so this
			// does not loop back into setSelectedColor.
			colorButton.setSelectedColor(selectedColor);
			preview.repaint();
		} finally {
			updating = false;
		}
	}

	/** The index of the pattern whose dashes, divided by the width, are those of the stroke. */
	private int findPattern(BasicStroke stroke) {
		// Reverses the scaling of strokeEdited by dividing the dashes by max(1, width) and
		// comparing them with DASHES. For example, {24, 12} at width 3 gives {8, 4}, which is
		// index 1, or 2 when "none" comes first. The floats are compared exactly.
		int offset = allowNullStroke ? 1 : 0;
		float[] dash = stroke.getDashArray();
		if (dash == null) {
			return offset;
		}
		float w = Math.max(1f, stroke.getLineWidth());
		float[] unit = new float[dash.length];
		for (int i = 0; i < dash.length; i++) {
			unit[i] = dash[i] / w;
		}
		for (int i = 1; i < DASHES.length; i++) {
			if (Arrays.equals(DASHES[i], unit)) {
				return offset + i;
			}
		}
		// an other pattern: the closest by number of segments
		for (int i = 1; i < DASHES.length; i++) {
			if (DASHES[i].length == dash.length) {
				return offset + i;
			}
		}
		// When no pattern has as many segments, the first dashed pattern is shown.
		return offset + 1;
	}

	@Override
	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		// preview is null if this runs from the superclass constructor, before the field is
		// assigned; otherwise the preview's opacity follows this panel's.
		if (preview != null) {
			preview.setOpaque(isOpaque);
		}
	}
}
