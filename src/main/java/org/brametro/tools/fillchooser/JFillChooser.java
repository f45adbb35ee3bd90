/*
 * Combines a "Filled" check box with the light colour chooser to yield one fill colour, null for
 * none. Both widgets feed setSelectedFill, which stores the value, pushes it back through update()
 * and fires "selectedFill"; the updating flag stops update()'s own widget changes from coming back
 * as edits.
 */
package org.brametro.tools.fillchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.brametro.tools.colorchooser.JLightColorChooser;

/**
 * Chooses how an area is filled: a colour, or nothing (transparent, null). Changing the fill
 * fires the property "selectedFill".
 */
public class JFillChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JCheckBox filled = new JCheckBox("Filled");
	private final JLightColorChooser colorChooser = new JLightColorChooser();
	private Color selectedFill;
	private boolean updating;

	public JFillChooser() {
		super(new BorderLayout());
		add(filled, BorderLayout.NORTH);
		add(colorChooser, BorderLayout.CENTER);
		filled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!updating) {
					// Unfilling keeps the chooser's colour, so ticking the box again restores it:
					// fill red, untick gives null, tick gives red.
					setSelectedFill(filled.isSelected() ? colorChooser.getSelectedColor() : null);
				}
			}
		});
		colorChooser.addPropertyChangeListener("selectedColor", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (!updating) {
					setSelectedFill(colorChooser.getSelectedColor());
				}
			}
		});
		// selectedFill starts null, so the box starts unticked and the chooser disabled.
		update();
	}

	/** The fill colour; null when the area is not filled. */
	public Color getSelectedFill() {
		return selectedFill;
	}

	public void setSelectedFill(Color fill) {
		Color old = selectedFill;
		selectedFill = fill;
		update();
		firePropertyChange("selectedFill", old, fill);
	}

	private void update() {
		updating = true;
		try {
			filled.setSelected(selectedFill != null);
			if (selectedFill != null) {
				colorChooser.setSelectedColor(selectedFill);
			}
			colorChooser.setEnabled(selectedFill != null);
		} finally {
			updating = false;
		}
	}

	@Override
	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		// The check covers calls made while the JPanel constructor runs, before these fields are
		// assigned.
		if (filled != null) {
			filled.setOpaque(isOpaque);
			colorChooser.setOpaque(isOpaque);
		}
	}
}
