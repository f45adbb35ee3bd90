/*
 * Offers twenty preset swatches and a "More..." button for the full dialog; both paths end in
 * setSelectedColor, which stores the colour and fires "selectedColor".
 */
package org.brametro.tools.colorchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * A small colour chooser: a grid of common colours and a "More..." button opening the full
 * chooser. Changing the colour fires the property "selectedColor".
 */
public class JLightColorChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Twenty entries fill the 4 by 5 grid row by row; after the greys, most bright colours are
	 * followed by a half-intensity variant.
	 */
	private static final Color[] COLORS = {Color.black, Color.darkGray, Color.gray, Color.lightGray, Color.white,
			Color.red, new Color(128, 0, 0), Color.orange, new Color(128, 64, 0), Color.yellow, new Color(128, 128, 0),
			Color.green, new Color(0, 128, 0), Color.cyan, new Color(0, 128, 128), Color.blue, new Color(0, 0, 128),
			Color.magenta, new Color(128, 0, 128), Color.pink};

	private Color selectedColor = Color.black;

	public JLightColorChooser() {
		super(new BorderLayout());
		JPanel grid = new JPanel(new GridLayout(4, 5, 2, 2));
		// Each listener captures its own final c, so a swatch always selects the colour it shows.
		for (final Color c : COLORS) {
			JButton b = new JButton();
			b.setBackground(c);
			b.setOpaque(true);
			b.setBorder(BorderFactory.createLineBorder(Color.gray));
			b.setPreferredSize(new Dimension(18, 18));
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSelectedColor(c);
				}
			});
			grid.add(b);
		}
		add(grid, BorderLayout.CENTER);
		JButton more = new JButton("More...");
		more.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(JLightColorChooser.this, "Color", selectedColor);
				// A cancelled dialog returns null; the current colour is then kept.
				if (c != null) {
					setSelectedColor(c);
				}
			}
		});
		add(more, BorderLayout.SOUTH);
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(Color color) {
		Color old = selectedColor;
		selectedColor = color;
		// Swing fires nothing when old and new are equal and non-null, so clicking the current
		// swatch sends no event.
		firePropertyChange("selectedColor", old, color);
	}
}
