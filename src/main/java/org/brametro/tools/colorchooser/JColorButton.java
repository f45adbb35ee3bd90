/*
 * A button whose icon is a swatch of the chosen colour; clicking it opens the standard colour
 * dialog, and a confirmed choice goes through setSelectedColor, which repaints and fires
 * "selectedColor".
 */
package org.brametro.tools.colorchooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button showing a colour; pressing it opens a colour chooser. Changing the colour fires the
 * property "selectedColor".
 */
public class JColorButton extends JButton {

	private static final long serialVersionUID = 1L;

	private Color selectedColor = Color.black;

	public JColorButton() {
		setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// getBackground() is the button's, as Icon has none; with no colour the swatch
				// blends into the button, still outlined in black.
				g.setColor(selectedColor == null ? getBackground() : selectedColor);
				g.fillRect(x, y, getIconWidth(), getIconHeight());
				g.setColor(Color.black);
				// Minus one so the one-pixel outline stays inside the 24 by 12 area.
				g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
			}

			public int getIconWidth() {
				return 24;
			}

			public int getIconHeight() {
				return 12;
			}
		});
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(JColorButton.this, getText(), selectedColor);
				// Cancel returns null, which keeps the old colour.
				if (c != null) {
					setSelectedColor(c);
				}
			}
		});
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(Color color) {
		Color old = selectedColor;
		selectedColor = color;
		repaint();
		firePropertyChange("selectedColor", old, color);
	}
}
