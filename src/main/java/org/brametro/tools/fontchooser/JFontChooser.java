/*
 * Edits a font and a text colour with a family list, a size spinner, bold and italic boxes and a
 * colour button, showing the result on a sample label. fontEdited rebuilds widget edits into a
 * Font and stores it through setSelectedFont; each setter stores its value, calls update() to push
 * the values back into the widgets and the sample, then fires its property. The updating flag
 * marks those pushes so they are not read back as edits.
 */
package org.brametro.tools.fontchooser;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.brametro.tools.colorchooser.JColorButton;

/**
 * Chooses a font (family, size, bold, italic) and the colour of the text, with a sample. Changes
 * fire the properties "selectedFont" and "selectedColor".
 */
public class JFontChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JComboBox<String> family;
	private final JSpinner size = new JSpinner(new SpinnerNumberModel(12, 1, 200, 1));
	private final JCheckBox bold = new JCheckBox("Bold");
	private final JCheckBox italic = new JCheckBox("Italic");
	private final JColorButton colorButton = new JColorButton();
	private final JLabel sample = new JLabel("AaBbYyZz 0123");
	private Font selectedFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	private Color selectedColor = Color.black;
	private boolean updating;

	public JFontChooser() {
		super(new GridBagLayout());
		// When headless, only the three logical families are offered.
		String[] families = GraphicsEnvironment.isHeadless() ? new String[]{Font.SANS_SERIF, Font.SERIF, Font.MONOSPACED}
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		family = new JComboBox<String>(families);
		colorButton.setText("Color");
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		// Row 0 holds the family across two columns and the size; row 1 holds bold, italic and
		// colour; row 2 holds the sample across all three.
		c.gridwidth = 2;
		add(family, c);
		c.gridx = 2;
		c.gridwidth = 1;
		add(size, c);
		c.gridx = 0;
		c.gridy = 1;
		add(bold, c);
		c.gridx = 1;
		add(italic, c);
		c.gridx = 2;
		add(colorButton, c);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 3;
		add(sample, c);
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fontEdited();
			}
		};
		family.addActionListener(al);
		bold.addActionListener(al);
		italic.addActionListener(al);
		size.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fontEdited();
			}
		});
		colorButton.addPropertyChangeListener("selectedColor", new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				if (!updating) {
					setSelectedColor(colorButton.getSelectedColor());
				}
			}
		});
		update();
	}

	private void fontEdited() {
		// Without this return, update() setting the family would build a font from the new family
		// with the old size and style, then recurse through setSelectedFont.
		if (updating) {
			return;
		}
		// Font.BOLD is 1 and Font.ITALIC 2, so both boxes together give style 3.
		int style = (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0);
		setSelectedFont(new Font((String) family.getSelectedItem(), style, ((Number) size.getValue()).intValue()));
	}

	public Font getSelectedFont() {
		return selectedFont;
	}

	public void setSelectedFont(Font font) {
		Font old = selectedFont;
		selectedFont = font;
		update();
		firePropertyChange("selectedFont", old, font);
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

	private void update() {
		updating = true;
		try {
			if (selectedFont != null) {
				// A non-editable combo box ignores a family missing from its list and keeps the
				// previous one, while the sample still uses the given font.
				family.setSelectedItem(selectedFont.getFamily());
				size.setValue(selectedFont.getSize());
				bold.setSelected(selectedFont.isBold());
				italic.setSelected(selectedFont.isItalic());
				sample.setFont(selectedFont);
			}
			// Sets the button's colour while updating is true, so its "selectedColor" event is not
			// fed back into setSelectedColor.
			colorButton.setSelectedColor(selectedColor);
			sample.setForeground(selectedColor);
		} finally {
			updating = false;
		}
	}
}
